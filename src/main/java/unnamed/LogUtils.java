/*
 * Writes messages to the Android log only while NetworkConfig reports debug logging enabled. Each
 * message is tagged with its level and with the file, method and line of the code that called the
 * public method. Every public level method funnels into the private write, which builds that tag
 * in a StringBuilder borrowed from a shared bounded pool and returns it afterwards. The varargs
 * methods borrow a second builder to join their parts. Exceptions raised while logging are printed
 * through logException rather than thrown to the caller.
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.NoSuchElementException;

public class LogUtils {

    private static final String TAG = "----WARNING-----EXCEPTION------";

    /**
     * The private write compares the type against these names to pick Log.d, Log.i, Log.e or
     * Log.v, so the order must match those checks.
     */
    private static String[] LEVEL_NAMES = { "DEBUG", "INFO", "ERROR", "VERBOSE" };

    private static StringBuilderFactory builderFactory = new StringBuilderFactory();
    /**
     * Holds at most 10 builders shared by every logging call, and the factory empties each builder
     * when it is returned.
     */
    private static ObjectPool<StringBuilder> builderPool = new BoundedObjectPool<StringBuilder>(builderFactory, 10);

    /**
     * 这个日志输出比debug重要级别更高
     */
    public static void info(Object msg) {

        if (!NetworkConfig.isDebugEnabled()) {
            return;
        }
        // A null message is dropped without output.
        if (null != msg) {
            try {
                write(msg.toString(), LEVEL_NAMES[1]);
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    public static void debug(Object msg) {

        if (!NetworkConfig.isDebugEnabled()) {
            return;
        }
        if (null != msg) {
            write(msg.toString(), LEVEL_NAMES[0]);
        }
    }

    /**
     * 1. 这里可以传入多个数据类型，自动判断，而最终输出出来都是字符串。<br>
     * 2. 这里也可以传入多个不同的数据。<br>
     * 3. 以DEBUG级别输出
     */
    public static void debugAll(Object... msgParts) {

        if (!NetworkConfig.isDebugEnabled()) {
            return;
        }
        if (null != msgParts) {
            // 采用String Builder，多个字符串参数，不进行赋值拼接，提高执行效率
            StringBuilder builder = null;
            try {
                builder = builderPool.acquire();
                // Null parts are skipped and the rest are appended with no separator, so
                // debugAll("id=", 5, null) logs "id=5".
                for (Object ele : msgParts) {
                    if (ele != null) {
                        if (ele instanceof String) {
                            builder.append((String) ele);
                        } else {
                            builder.append(ele);
                        }
                    }
                }
                // The private write takes its caller frame at depth two, which here is the code
                // that called debugAll.
                write(builder.toString(), LEVEL_NAMES[0]);
            } catch (Exception e) {
                logException(e);
            } finally {
                try {
                    // Released in finally so the builder goes back to the pool even when appending
                    // or writing throws.
                    builderPool.release(builder);
                } catch (Exception e) {
                    logException(e);
                }
            }
        }
    }

    /**
     * 采用String Builder，多个字符串参数，不进行赋值拼接，提高执行效率，以INFO级别输出
     */
    public static void infoAll(Object... msgParts) {

        if (!NetworkConfig.isDebugEnabled()) {
            return;
        }
        if (null != msgParts) {
            StringBuilder builder = null;
            try {
                builder = builderPool.acquire();
                for (Object ele : msgParts) {
                    if (ele != null) {
                        if (ele instanceof String) {
                            builder.append((String) ele);
                        } else {
                            builder.append(ele);
                        }
                    }
                }
                write(builder.toString(), LEVEL_NAMES[1]);
            } catch (Exception e) {
                logException(e);
            } finally {
                try {
                    builderPool.release(builder);
                } catch (Exception e) {
                    logException(e);
                }
            }
        }
    }

    /**
     * 输出错误信息，异常参数不会被输出
     */
    public static void errorWithCause(String msg, Throwable tr) {

        if (!NetworkConfig.isDebugEnabled()) {
            return;
        }
        write(msg, LEVEL_NAMES[2]);
    }

    public static void error(String msg) {

        if (!NetworkConfig.isDebugEnabled()) {
            return;
        }
        write(msg, LEVEL_NAMES[2]);
    }

    public static void verbose(String msg) {

        if (!NetworkConfig.isDebugEnabled()) {
            return;
        }
        write(msg, LEVEL_NAMES[3]);
    }

    /**
     * 以DEBUG级别输出"说明 + 值"
     */
    public static void write(String label, Object value) {

        if (!NetworkConfig.isDebugEnabled()) {
            return;
        }
        // The value is joined to the label by string concatenation, so a null value appears as
        // "null".
        write(label + value, LEVEL_NAMES[0]);
    }

    /**
     * 输出异常的堆栈信息
     */
    public static void logException(Throwable e) {

        // The divider lines go out at debug level and the trace between them at error level, all
        // under the fixed TAG rather than a caller tag.
        Log.d(TAG, "\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013");
        Log.e(TAG, stackTraceOf(e));
        Log.d(TAG, "\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013");
    }

    /**
     * 将异常捕获信息，格式化成字符串
     */
    private static String stackTraceOf(Throwable e) {

        String errorMsg = null;
        if (null != e) {
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                PrintStream ps = new PrintStream(baos);
                // Prints the full trace into an in-memory stream. If that fails, the text falls
                // back to the throwable's toString, and a null throwable yields null.
                e.printStackTrace(ps);
                errorMsg = baos.toString();
                baos.close();
                ps.close();
            } catch (Exception ex) {
                errorMsg = e.toString();
            }
        }
        return errorMsg;
    }

    private static void write(String msg, String type) {

        // Stack index 0 is this method, 1 is the public LogUtils method that called it, and 2 is
        // the code that called that method.
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];

        StringBuilder builder = null;
        try {
            builder = builderPool.acquire();
            builder.append("[").append(type).append("]");
            builder.append(caller.getFileName().replaceAll("\\.java", "")).append(" : ");
            builder.append(caller.getMethodName()).append("(").append(caller.getLineNumber()).append(") ");
            // A type matching none of the four names produces no output.
            if (LEVEL_NAMES[0].equals(type)) {
                Log.d(builder.toString(), msg);
            } else if (LEVEL_NAMES[1].equals(type)) {
                Log.i(builder.toString(), msg);
            } else if (LEVEL_NAMES[2].equals(type)) {
                Log.e(builder.toString(), msg);
            } else if (LEVEL_NAMES[3].equals(type)) {
                Log.v(builder.toString(), msg);
            }
        } catch (NoSuchElementException e) {
            // Whichever branch catches it, every exception here is handled the same way by logging
            // its stack trace.
            logException(e);
        } catch (IllegalStateException e) {
            logException(e);
        } catch (Exception e) {
            logException(e);
        } finally {
            try {
                builderPool.release(builder);
            } catch (Exception e) {
                logException(e);
            }
        }
    }
}
