CREATE TABLE IF NOT EXISTS m_dict_data (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  tid INTEGER,
  value TEXT,
  pid INTEGER,
  _key TEXT,
  _order INTEGER,
  remark TEXT
);
INSERT INTO m_dict_data (tid, value, pid, _key, _order, remark) VALUES (1, '101', 0, '北京', 100, 'beijing');
INSERT INTO m_dict_data (tid, value, pid, _key, _order, remark) VALUES (1, '102', 0, '上海', 90, 'shanghai');
INSERT INTO m_dict_data (tid, value, pid, _key, _order, remark) VALUES (1, '103', 0, '广州', 80, 'guangzhou');
INSERT INTO m_dict_data (tid, value, pid, _key, _order, remark) VALUES (1, '104', 0, '深圳', 70, 'shenzhen');
