// Stand-in for the maker's kernel caching service: one size-bounded cache with per-entry lifetimes.
package com.lansadex.openkernel.cache;

public interface IOKCache {
    /** The live entry for the key, or null when absent or expired. */
    Object Find(Object key);

    /** Adds an entry that never expires; an existing live entry is kept (false returned). */
    boolean InsertNew(Object key, Object value);

    /** As above, the entry expiring lTimeToLiveMillis after insertion (negative: never). */
    boolean InsertNew(Object key, Object value, long lTimeToLiveMillis);

    /** bReplace: an existing entry is replaced instead of kept. */
    boolean InsertNew(Object key, Object value, boolean bReplace);

    boolean InsertNew(Object key, Object value, long lTimeToLiveMillis, boolean bReplace);

    /** Removes the entry; true if there was one. */
    boolean Erase(Object key);

    void Clear();

    int GetSize();
}
