CREATE TABLE IF NOT EXISTS m_branch_data (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  json TEXT,
  etag TEXT,
  search_params TEXT,
  create_date INTEGER,
  longitude TEXT,
  latitude TEXT
);
