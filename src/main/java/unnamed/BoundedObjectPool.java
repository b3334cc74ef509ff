/*
 * Reuses objects from an ObjectFactory. acquire takes the oldest idle object or creates a new one.
 * release recycles through the factory and keeps the object only while fewer than max are idle.
 * Creation and recycling run outside the lock on idle.
 */
package unnamed;

import java.util.LinkedList;

/**
 * 最多保留max个空闲对象的对象池, 多出的对象在放回时丢弃
 */
public class BoundedObjectPool<T> implements ObjectPool<T> {

    private final ObjectFactory<T> factory;
    private final int max;
    private final LinkedList<T> idle = new LinkedList<T>();

    public BoundedObjectPool(ObjectFactory<T> factory, int max) {
        this.factory = factory;
        this.max = max;
    }

    @Override
    public T acquire() throws Exception {
        synchronized (idle) {
            if (!idle.isEmpty()) {
                return idle.removeFirst();
            }
        }
        return factory.create();
    }

    @Override
    public void release(T o) throws Exception {
        if (o == null) {
            return;
        }
        factory.recycle(o);
        synchronized (idle) {
            // With max 0 nothing is ever kept, so every acquire creates a new object.
            if (idle.size() < max) {
                idle.addLast(o);
            }
        }
    }
}
