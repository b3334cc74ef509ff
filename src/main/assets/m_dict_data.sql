CREATE TABLE IF NOT EXISTS m_dict_data (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  tid INTEGER,
  value TEXT,
  pid INTEGER,
  _key TEXT,
  _order INTEGER,
  remark TEXT
);
