/*
 * Creates objects for a pool and resets each one before it goes back in.
 */
package unnamed;

/**
 * 对象池中对象的创建和回收
 */
public abstract class ObjectFactory<T> {

    public abstract T create() throws Exception;

    /**
     * 对象放回池中之前调用, 清除对象的状态
     */
    public abstract void recycle(T o) throws Exception;
}
