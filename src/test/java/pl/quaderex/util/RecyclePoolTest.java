/*
 * Checks that RecyclePool ignores recycled nulls and hands objects back oldest first. It returns
 * null when empty, and clear drops everything.
 */
package pl.quaderex.util;

import org.junit.Test;

import static org.junit.Assert.*;

public class RecyclePoolTest {

    @Test
    public void oldestRecycledIsReusedFirstAndClearEmptiesThePool() {
        RecyclePool<String> pool = new RecyclePool<String>();
        // new String gives distinct instances, so assertSame really checks that the same object is
        // returned.
        String a = new String("a");
        String b = new String("b");
        pool.recycle(a);
        pool.recycle(null);
        pool.recycle(b);
        assertSame(a, pool.reuse());
        assertSame(b, pool.reuse());
        assertNull(pool.reuse());
        pool.recycle(a);
        pool.clear();
        assertNull(pool.reuse());
    }
}
