CREATE TABLE IF NOT EXISTS m_dict_type (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  name TEXT,
  "desc" TEXT,
  createTime TEXT
);
INSERT INTO m_dict_type (name) VALUES ('citys');
INSERT INTO m_dict_type (name) VALUES ('businessArea');
INSERT INTO m_dict_type (name) VALUES ('goodsTags');
