package pl.quaderex.util;

import java.lang.ref.SoftReference;
import java.util.LinkedList;
import java.util.List;

/**
 * Softowy pool zasobów do "recycle".
 */
public final class RecyclePool<T>
{
    /**
     * Soft references let the garbage collector reclaim pooled objects when memory is low.
     */
    private final List<SoftReference<T>> mPool = new LinkedList<SoftReference<T>>();

    public final synchronized void clear()
    {
        for (SoftReference<T> ref : mPool)
        {
            ref.clear();
        }
        mPool.clear();
    }

    public final synchronized T reuse()
    {
        // odbierz referencję z puli i sprawdź, czy nie jest null, bo obiekt mógł zostać usunięty przez Garbage Collector
        while (!mPool.isEmpty())
        {
            final SoftReference<T> ref = mPool.get(0);
            // Taken from the head while recycle() appends at the tail, so the oldest object is
            // reused first. Returns null when the pool is empty or everything in it has been
            // collected.
            mPool.remove(0);
            final T result = ref.get();
            ref.clear(); // na wszelki wypadek
            if (result != null)
                return result;
        }
        return null;
    }

    public final synchronized void recycle(T result)
    {
        // Recycling null stores a reference that reuse() skips.
        mPool.add(new SoftReference<T>(result));
    }
}
