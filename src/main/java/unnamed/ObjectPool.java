/*
 * Pool contract: acquire an object, creating one when none is idle, and release it back.
 */
package unnamed;

public interface ObjectPool<T> {

    /**
     * 取出一个对象, 池中没有空闲对象时新建
     */
    T acquire() throws Exception;

    /**
     * 放回对象, null被忽略
     */
    void release(T o) throws Exception;
}
