CREATE TABLE IF NOT EXISTS m_user (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  name TEXT,
  password TEXT,
  email TEXT,
  mobile TEXT,
  sum TEXT,
  AccountType INTEGER,
  isAutoLogon INTEGER,
  uniqueness TEXT
);
