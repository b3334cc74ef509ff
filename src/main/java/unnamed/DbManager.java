/*
 * Keeps one SQLiteOpenHelper per database name for the whole process, created on first request and
 * reused afterwards. For a name n, the helper opens the file braberel_n.db and builds it on first
 * open by running the asset script n.sql statement by statement. It also treats n as the table to
 * clear or rebuild. closeAll and clearAll walk every cached helper; each helper serializes close
 * and clearTable with its own lock, while the class-wide lock guards only the creation of helpers.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DbManager {
    /**
     * Given to every helper; SQLiteOpenHelper calls onUpgrade when a file's stored version is
     * lower, which is where version 3 rebuilds some tables.
     */
    private static final int DB_VERSION = 3;
    private static Map<String, DatabaseHelper> instances = new ConcurrentHashMap<String, DatabaseHelper>();
    private static Lock lock = new ReentrantLock();

    private DbManager(Context context) {
    }

    public static DatabaseHelper getDatabase(Context context, String file) {
        DatabaseHelper instance;
        try {
            // The lock makes the get-then-put a single step, so two threads asking for the same
            // name at once cannot each create a helper.
            lock.lock();
            instance = instances.get(file);
            if (instance == null) {
                instance = new DatabaseHelper(context, file, DB_VERSION);
                instances.put(file, instance);
            }
        } finally {
            lock.unlock();
        }
        return instance;
    }

    public static void closeAll() {
        LogUtils.info("DbManager.close()");
        // Closed helpers stay in the map; a later getDatabase returns the same helper, which
        // SQLiteOpenHelper reopens on its next database request.
        for (DatabaseHelper db : instances.values()) {
            db.close();
        }
    }

    /**
     * Deletes every row from the table of each cached helper whose ready flag is false; ready
     * starts false and is private to this class.
     */
    public static void clearAll() {
        for (DatabaseHelper db : instances.values()) {
            if (!db.ready) {
                db.clearTable();
            }
        }
    }


    public static class DatabaseHelper extends SQLiteOpenHelper {
        private boolean ready = false;
        private Context context;
        private String tableName = null;
        private Lock lock = new ReentrantLock();

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, "braberel_" + name + ".db", factory, version);
        }

        public DatabaseHelper(Context context, String tableName, int version) {
            this(context, tableName, null, version);
            // tableName doubles as the database name, the asset script name and the table that
            // clearTable and onUpgrade act on.
            this.tableName = tableName;
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            LogUtils.debug("Create Database......" + this.tableName);
            long t1 = System.currentTimeMillis();
            try {
                // An IOException or SQLException is logged, leaving the new database with only the
                // statements that ran before it.
                InputStream in = this.context.getAssets().open(tableName + ".sql");
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                this.executeScript(db, reader);
                reader.close();
                in.close();
            } catch (SQLException ex) {
                LogUtils.error(ex.getMessage());
            } catch (IOException ex) {
                LogUtils.error(ex.getMessage());
            }
            long t2 = System.currentTimeMillis();
            LogUtils.debug("create database " + this.tableName + " time: " + (t2 - t1));
        }

        // Statements are split at the first ';' of a line; the rest of that line starts the next statement.
        private void executeScript(SQLiteDatabase db, BufferedReader reader) throws IOException {
            StringBuilder sql = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                // At end of input, text left without a closing ';' still runs as a last statement.
                if (line == null) {
                    if (sql.length() > 0) {
                        try {
                            db.execSQL(sql.toString());
                        } catch (SQLException ex) {
                            LogUtils.logException(ex);
                        }
                    }
                    break;
                }
                if (TextUtils.isEmpty(line)) continue;
                // sql line comment, skip
                if (line.startsWith("#") || line.startsWith("--")) continue;
                LogUtils.debug("###### line : " + line);
                line = line.trim();
                int index = line.indexOf(';');
                if (index < 0) {
                    sql.append(line).append('\n');
                    continue;
                }
                // For the line "CREATE TABLE t(a); INSERT INTO t VALUES(1)", the buffer plus
                // "CREATE TABLE t(a);" runs now and " INSERT INTO t VALUES(1)" is carried over.
                String firstStr = line.substring(0, index + 1);
                sql.append(firstStr).append('\n');
                try {
                    // A failing statement is logged and the script goes on with the next one.
                    db.execSQL(sql.toString());
                } catch (SQLException ex) {
                    LogUtils.logException(ex);
                }
                sql = new StringBuilder();
                if (index + 1 < line.length()) {
                    String lastStr = line.substring(index + 1);
                    // The carried text gets no newline, so the next line is appended straight
                    // after it.
                    if (!TextUtils.isEmpty(lastStr)) sql.append(lastStr);
                }
            }
        }

        @Override
        public void close() {
            try {
                // The same per-helper lock as clearTable, so closing and clearing one helper never
                // overlap.
                lock.lock();
                LogUtils.debug("Close Database.");
                super.close();
            } finally {
                lock.unlock();
            }
        }

        public void clearTable() {
            try {
                lock.lock();
                // The where clause 1=1 matches every row, so the table is emptied but kept;
                // getWritableDatabase may first create or upgrade the file.
                super.getWritableDatabase().delete(tableName, "1=1", new String[]{});
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            LogUtils.debug("Open Database.");
            super.onOpen(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtils.debug("Upgrade Database.");
            LogUtils.debug("oldVersion " + oldVersion);
            LogUtils.debug("newVersion " + newVersion);
            //删除数据库表，然后重新建立。using drop table if exists ...
            if (newVersion == 3) {

                if ("m_user".equals(tableName)) {
                    db.execSQL(StringUtil.join("DROP TABLE IF EXISTS ", tableName));
                    onCreate(db);
                }
                if ("m_dict_data".equals(tableName)) {
                    db.execSQL(StringUtil.join("DROP TABLE IF EXISTS ", tableName));
                    onCreate(db);
                }
                if ("m_dict_type".equals(tableName)) {
                    db.execSQL(StringUtil.join("DROP TABLE IF EXISTS ", tableName));
                    onCreate(db);
                }

                if ("m_branch_data".equals(tableName)) {
                    db.execSQL(StringUtil.join("DROP TABLE IF EXISTS ", tableName));
                    onCreate(db);
                }
            }

        }

    }

}
