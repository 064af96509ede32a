package app.update;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * A set view over a backing map. Kind 0 is built from a k_2, and kind 1 from a w_2.
 */
public final class MapView extends AbstractSet {
    public final int kind;
    public final AbstractMap backing;

    public MapView(k_2 map) {
        kind = 0;
        backing = map;
    }

    @Override // java.util.AbstractSet, java.util.AbstractCollection
    public final void clear() {
        switch (kind) {
            case 0:
                ((k_2) backing).clear();
                return;
            default:
                // Removing through the iterator keeps the backing map and any per-key cleanup in
                // step.
                Iterator it = iterator();
                while (it.hasNext()) {
                    it.next();
                    it.remove();
                }
                return;
        }
    }

    @Override // java.util.AbstractCollection
    public final boolean contains(Object obj) {
        switch (kind) {
            case 0:
                // A lookup that throws ClassCastException or NullPointerException is treated as
                // absent, not propagated.
                Collection collection = ((k_2) backing).L.entrySet();
                try {
                    return collection.contains(obj);
                } catch (ClassCastException | NullPointerException e) {
                    return false;
                }
            default:
                return ((w_2) backing).containsKey(obj);
        }
    }

    @Override // java.util.AbstractCollection
    public boolean containsAll(Collection collection) {
        switch (kind) {
            case 1:
                return ((w_2) backing).keySet().containsAll(collection);
            default:
                return super.containsAll(collection);
        }
    }

    @Override // java.util.AbstractSet, java.lang.Object
    public boolean equals(Object obj) {
        switch (kind) {
            case 1:
                // Kind 1 compares and hashes exactly like the backing key set, so the two are
                // interchangeable in sets.
                if (this == obj || ((w_2) backing).keySet().equals(obj)) {
                    return true;
                }
                return false;
            default:
                return super.equals(obj);
        }
    }

    public final boolean removeAllImpl(Collection collection) {
        return j4.b(this, collection);
    }

    public final boolean retainAllImpl(Collection collection) {
        // A null collection fails here with NullPointerException before anything is removed.
        collection.getClass();
        return super.retainAll(collection);
    }

    @Override // java.util.AbstractSet, java.lang.Object
    public int hashCode() {
        switch (kind) {
            case 1:
                return ((w_2) backing).keySet().hashCode();
            default:
                return super.hashCode();
        }
    }

    @Override // java.util.AbstractCollection
    public final boolean isEmpty() {
        switch (kind) {
            case 0:
                return ((k_2) backing).isEmpty();
            default:
                return ((w_2) backing).isEmpty();
        }
    }

    @Override // java.util.AbstractCollection
    public final Iterator iterator() {
        switch (kind) {
            case 0:
                return new j_2((k_2) backing);
            default:
                return new com.google.android.gms.internal.mlkit_vision_barcode_bundled.N0_2(this,
                        ((w_2) backing).entrySet().iterator());
        }
    }

    @Override // java.util.AbstractCollection
    public final boolean remove(Object obj) {
        switch (kind) {
            case 0:
                boolean z;
                // Returns true whenever the entry was contained. The removed value collection is
                // cleared, so existing references to it see it empty.
                if (contains(obj)) {
                    Map.Entry entry = (Map.Entry) obj;
                    entry.getClass();
                    q_2 owner = ((k_2) backing).M;
                    Object key = entry.getKey();
                    w_2 map = owner.L;
                    Object removed = null;
                    try {
                        removed = map.remove(key);
                    } catch (ClassCastException | NullPointerException e) {
                    }
                    Collection collection = (Collection) removed;
                    if (collection != null) {
                        collection.size();
                        collection.clear();
                    }
                    z = true;
                } else {
                    z = false;
                }
                return z;
            default:
                // Returns true only if the removed collection held elements; an empty one counts
                // as no change.
                Collection collection2 = (Collection) ((w_2) backing).remove(obj);
                if (collection2 == null) {
                    return false;
                }
                int size = collection2.size();
                collection2.clear();
                if (size > 0) {
                    return true;
                }
                return false;
        }
    }

    @Override // java.util.AbstractSet, java.util.AbstractCollection
    public boolean removeAll(Collection collection) {
        switch (kind) {
            case 0:
                try {
                    collection.getClass();
                    return j4.b(this, collection);
                } catch (UnsupportedOperationException e) {
                    boolean z = false;
                    for (Object obj : collection) {
                        z |= remove(obj);
                    }
                    return z;
                }
            default:
                return removeAllImpl(collection);
        }
    }

    @Override // java.util.AbstractSet, java.util.AbstractCollection
    public boolean retainAll(Collection collection) {
        switch (kind) {
            case 0:
                try {
                    collection.getClass();
                    return retainAllImpl(collection);
                } catch (UnsupportedOperationException e) {
                    int size = collection.size();
                    // The capacity keeps the set under the 0.75 load factor. Sizes below 3 get one
                    // extra slot, so 2 becomes 3. Otherwise 12 becomes ceil(16.0), which is 16,
                    // and sizes of 2^30 and above are capped at Integer.MAX_VALUE.
                    if (size < 3) {
                        if (size < 0) {
                            throw new IllegalArgumentException(
                                    androidx.camera.core.impl.e_2.e("expectedSize cannot be negative but was: ", size));
                        }
                        size++;
                    } else if (size < 1073741824) {
                        size = (int) Math.ceil(size / 0.75);
                    } else {
                        size = Integer.MAX_VALUE;
                    }
                    HashSet hashSet = new HashSet(size);
                    for (Object obj : collection) {
                        if (contains(obj) && obj instanceof Map.Entry) {
                            hashSet.add(((Map.Entry) obj).getKey());
                        }
                    }
                    return ((MapView) ((k_2) backing).M.b()).retainAll(hashSet);
                }
            default:
                return retainAllImpl(collection);
        }
    }

    @Override // java.util.AbstractCollection
    public final int size() {
        switch (kind) {
            case 0:
                return ((k_2) backing).L.size();
            default:
                return ((w_2) backing).size();
        }
    }

    public MapView(q_2 owner, w_2 map) {
        this.kind = 1;
        this.backing = map;
    }
}
