CREATE TABLE IF NOT EXISTS m_goods_data (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  search_params TEXT,
  create_date INTEGER,
  etag TEXT,
  json TEXT,
  latitude TEXT,
  longitude TEXT
);
