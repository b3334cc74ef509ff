CREATE TABLE IF NOT EXISTS m_order_data (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  user_id INTEGER,
  json TEXT,
  etag TEXT,
  rowsOffset INTEGER
);
