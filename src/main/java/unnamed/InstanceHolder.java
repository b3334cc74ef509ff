/*
 * Hands out a single DataStore created eagerly when the class loads; the private constructor
 * prevents other instances of the holder.
 */
package unnamed;

/**
 * 持有者持有一个DataStore的单例
 */
public class InstanceHolder {

    private static DataStore instance = new DataStore();

    private InstanceHolder() {

    }

    public static DataStore getInstance() {
        return instance;
    }
}
