/*
 * Stores entries in a LongKeyMap instead of the superclass table. Three switches are read from
 * system properties once, at class load. With miteren.sync.flhm set, a read-write lock guards
 * every operation. With miteren.cache.flhm set, the last key looked up is kept as a one-entry
 * cache. With miteren.debug.flhm set, each operation is repeated on the superclass table and a
 * disagreement throws, after reportMismatch has released whichever lock is held.
 */
package miteren;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.minecraft.util.LongHashMap;

public final class LongCacheMap extends LongHashMap
{
    /** Get the value for key from the long hash table. */
    @Override
    public final Object func_76164_a(long key)
    {
        // With sync on, every path through this method takes the read lock first and returns
        // holding no lock.
        if (syncEnabled)
        {
            lock.readLock().lock();
        }
        
        Object result;

        // A cache hit skips the debug comparison; with sync on, the read lock is still held and is
        // released at the end.
        if (cacheEnabled && key == cachedKey)
        {
            result = cachedValue;
            if (!syncEnabled) return result;
        }
        else
        {
            result = backingStore.get(key);

            // A miss replaces the single cache entry; for example, lookups of 7, 9, 7 miss three
            // times, while 7, 7 miss once.
            if (cacheEnabled)
            {
                if (syncEnabled)
                {
                    // A read lock cannot be upgraded, so it is released before the write lock is
                    // taken, and the value is read again in case a put came in between.
                    lock.readLock().unlock();
                    lock.writeLock().lock();
                    result = backingStore.get(key);
                }

                cachedKey = key;
                cachedValue = result;
            }

            if (debugEnabled)
            {
                Object check = super.func_76164_a(key);
                if (check != result) reportMismatch(2, key, check, result, cacheEnabled);
            }

            // Without sync the method returns without locking; sync with cache releases the
            // upgraded write lock; sync without cache falls through to release the read lock.
            if (!syncEnabled) return result;
            else if (cacheEnabled)
            {
                lock.writeLock().unlock();
                return result;
            }
        }

        lock.readLock().unlock();
        return result;
    }


    @Override
    public final boolean func_76161_b(long key)
    {
        if (syncEnabled)
        {
            lock.readLock().lock();
        }

        // Membership reads only the backing store and neither consults nor updates the cache.
        boolean result = backingStore.containsKey(key);
        
        if (debugEnabled)
        {
            if (super.func_76161_b(key) != result)
            {
                reportMismatch(3, key, super.func_76161_b(key), result, false);
            }
        }
        
        if (syncEnabled)
        {
            lock.readLock().unlock();
        }
        
        return result;
    }


    @Override
    public final void func_76163_a(long key, Object item)
    {
        if (syncEnabled)
        {
            lock.writeLock().lock();
        }

        // Keeps a cached entry for this key in step with the store, so a later hit returns the new
        // item.
        if (cacheEnabled && key == cachedKey)
        {
            cachedValue = item;
        }

        Object previous = backingStore.put(key, item);
        
        if (debugEnabled)
        {
            Object check = super.func_76164_a(key);
            // The superclass table receives the same put, so both tables keep the same entries and
            // later comparisons stay meaningful.
            super.func_76163_a(key, item);
            if (check != previous) reportMismatch(4, key, check, previous, true);
        }
        
        if (syncEnabled)
        {
            lock.writeLock().unlock();
        }
    }


    @Override
    public final Object func_76159_d(long key)
    {
        if (syncEnabled)
        {
            lock.writeLock().lock();
        }

        if (cacheEnabled && key == cachedKey)
        {
            // Only the value is cleared; a later lookup of this key hits the cache and returns
            // null, which matches the store.
            cachedValue = null;
        }

        Object result = backingStore.remove(key);

        if (debugEnabled)
        {
            Object check = super.func_76159_d(key);
            if (check != result) reportMismatch(5, key, check, result, true);
        }
        
        if (syncEnabled)
        {
            lock.writeLock().unlock();
        }
        return result;
    }


    @Override
    public final int func_76162_a()
    {
        if (syncEnabled)
        {
            lock.readLock().lock();
        }

        int sz = backingStore.size;

        if (debugEnabled)
        {
            if (super.func_76162_a() != sz)
            {
                reportMismatch(1, 0, super.func_76162_a(), sz, false);
            }
        }
        
        if (syncEnabled)
        {
            lock.readLock().unlock();
        }
        return sz;
    }


    private LongKeyMap backingStore = new LongKeyMap();
    private ReentrantReadWriteLock lock;
    private long cachedKey;
    private Object cachedValue;


    // Releases whichever lock the caller holds before failing.
    private void reportMismatch(int type, long key, Object expected, Object actual, boolean holdsWriteLock)
    {
        // The message names the operation by code: 1 size, 2 lookup, 3 membership, 4 put, 5
        // remove.
        String message = "flhm " + type + " " + key + " " + expected + " " + actual + " " + syncEnabled;
        if (syncEnabled)
        {
            if (holdsWriteLock) lock.writeLock().unlock();
            else lock.readLock().unlock();
        }
        throw new RuntimeException(message);
    }


    /**
     * Only whether each property is set counts, not its value; all three switches are shared by
     * every instance.
     */
    private static boolean syncEnabled = System.getProperty("miteren.sync.flhm") != null;
    private static boolean cacheEnabled = System.getProperty("miteren.cache.flhm") != null;
    private static boolean debugEnabled = System.getProperty("miteren.debug.flhm") != null;


    public LongCacheMap()
    {
        // The lock stays null when sync is off, and every use of it is guarded by syncEnabled.
        lock = syncEnabled ? new ReentrantReadWriteLock() : null;
        // Long.MAX_VALUE with a null value is the initial entry; it matches the store because put
        // and remove also update the cached value for that key.
        cachedKey = Long.MAX_VALUE;
        cachedValue = null;
    }
}
