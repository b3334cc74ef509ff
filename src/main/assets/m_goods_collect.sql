CREATE TABLE IF NOT EXISTS m_goods_collect (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  goods_id INTEGER,
  goods_json TEXT
);
