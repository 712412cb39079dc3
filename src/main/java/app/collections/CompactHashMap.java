/*
 * Stores entries in parallel key, value and link arrays, reached through a hash table whose slots
 * hold 1-based entry indexes. Once one bucket chain grows too long, it switches to a LinkedHashMap
 * held in the same table field. Each link word packs the hash bits above the table mask with the
 * 1-based index of the next entry in its chain, so lookup, insertion, removal and resizing walk
 * chains the same way, and 0 ends a chain. Arrays are allocated on the first put, sized from the
 * expected size that metadata holds until then. Lookups, put, remove, size and clear forward to
 * the map once it exists.
 */
package app.collections;

import j$.util.Objects;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class CompactHashMap extends AbstractMap implements Serializable {
    /**
     * Sentinel that removeHelper returns for a missing key, so a key mapped to null can be told
     * apart from no key; remove turns it back into null.
     */
    public static final Object absent = new Object();
    /**
     * Holds either a hash array (byte[], short[] or int[], as clear handles them) or the
     * LinkedHashMap delegate after conversion. In a hash array each slot holds a 1-based head
     * index, with 0 for empty. Null means no storage is allocated yet.
     */
    public transient Object table;
    public transient int[] links;
    public transient Object[] keyArray;
    public transient Object[] valueArray;
    // low five bits: table size in bits; higher bits: modification count
    public transient int metadata;
    /**
     * Number of used entries, which occupy indexes 0 to count-1 with no gaps; removeEntry keeps it
     * that way by moving the last entry into any hole.
     */
    public transient int count;
    public transient MapSetView entrySetView;
    public transient CollectionView valuesView;
    public transient MapSetView keySetView;

    /**
     * Expected size 3 stays in metadata until the first put, which then allocates arrays of length
     * 3 and a 4-slot table.
     */
    public static CompactHashMap createSmall() {
        CompactHashMap map = new CompactHashMap();
        map.metadata = Math.min(Math.max(3, 1), 1073741823);
        return map;
    }

    /**
     * With expected size 8, the first put allocates arrays of length 8 and a 16-slot table,
     * because 8+1 exceeds the power of two 8.
     */
    public static CompactHashMap createDefault() {
        CompactHashMap map = new CompactHashMap();
        map.metadata = Math.min(Math.max(8, 1), 1073741823);
        return map;
    }

    /**
     * Returns the LinkedHashMap that put installs in table after conversion, or null while table
     * is a hash array or unallocated.
     */
    public final Map getDelegate() {
        Object table = this.table;
        return table instanceof Map ? (Map) table : null;
    }

    @Override
    public final void clear() {
        if (isUninitialized()) return;
        // Adding 32 bumps the modification count kept above the five size bits.
        metadata += 32;
        Map delegate = getDelegate();
        if (delegate != null) {
            // A converted map returns to the unallocated state. Its current size, at least 3,
            // becomes the expected size for the next put.
            metadata = Math.min(Math.max(size(), 3), 1073741823);
            delegate.clear();
            table = null;
            count = 0;
        } else {
            // Only the first count slots can hold data, so clearing stops there; the hash array is
            // zeroed in full so every slot reads as empty.
            Arrays.fill(getKeyArray(), 0, count, null);
            Arrays.fill(getValueArray(), 0, count, null);
            Object table = this.table;
            Objects.requireNonNull(table);
            if (table instanceof byte[]) {
                Arrays.fill((byte[]) table, (byte) 0);
            } else if (table instanceof short[]) {
                Arrays.fill((short[]) table, (short) 0);
            } else {
                Arrays.fill((int[]) table, 0);
            }
            Arrays.fill(getLinks(), 0, count, 0);
            count = 0;
        }
    }

    @Override
    public final boolean containsKey(Object o) {
        Map delegate = getDelegate();
        return delegate != null ? delegate.containsKey(o) : indexOf(o) != -1;
    }

    @Override
    public final boolean containsValue(Object o) {
        Map delegate = getDelegate();
        if (delegate != null) return delegate.containsValue(o);
        // Values are not hashed, so this is a linear scan over the used entries.
        for (int i = 0; i < count; i++) {
            if (util.RequestFactory.equal(o, getValueArray()[i])) {
                return true;
            }
        }
        return false;
    }

    public final int hashMask() {
        // Table size minus one, taken from the low five bits of metadata: 4 bits gives 15,
        // covering slots 0 to 15.
        return (1 << (metadata & 0x1F)) - 1;
    }

    /**
     * Returns the 0-based entry index for key, or -1. The slot is hash & mask. Each chain entry's
     * link word is compared on the hash bits above the mask first, so equal is only called when
     * those bits match; link & mask then gives the next 1-based index.
     */
    public final int indexOf(Object key) {
        if (isUninitialized()) return -1;
        int hash = HashTables.smearedHash(key);
        int mask = hashMask();
        Object table = this.table;
        Objects.requireNonNull(table);
        int bucket = HashTables.tableGet(hash & mask, table);
        if (bucket == 0) return -1;
        int prefixMask = ~mask;
        int hashPrefix = hash & prefixMask;
        while (true) {
            // Table and links store indexes plus one so that 0 can mean none.
            int index = bucket - 1;
            int link = getLinks()[index];
            if ((link & prefixMask) == hashPrefix && util.RequestFactory.equal(key, getKeyArray()[index])) {
                return index;
            }
            bucket = link & mask;
            if (bucket == 0) return -1;
        }
    }

    @Override
    public final Set entrySet() {
        // Created on first call and cached, so later calls return the same view; keySet and values
        // do the same.
        MapSetView view = this.entrySetView;
        if (view == null) {
            view = new MapSetView(this, 0);
            this.entrySetView = view;
        }
        return view;
    }

    /**
     * Fills the hole at entryIndex by moving the last entry into it, keeping entries packed in
     * 0..size-1. size() must still report the old count, so removeHelper lowers count only
     * afterwards. The moved entry's old 1-based index equals size, and whichever table slot or
     * link held size is repointed to entryIndex+1. Example: with 5 entries, removing index 1 moves
     * entry 4 to index 1, and the reference holding 5 becomes 2.
     */
    public final void removeEntry(int entryIndex, int mask) {
        Object table = this.table;
        Objects.requireNonNull(table);
        int[] links = getLinks();
        Object[] keys = getKeyArray();
        Object[] values = getValueArray();
        int size = size();
        int lastIndex = size - 1;

        if (entryIndex < lastIndex) {
            // move the last entry into the freed slot and relink it
            Object movedKey = keys[entryIndex] = keys[lastIndex];
            values[entryIndex] = values[lastIndex];
            keys[lastIndex] = null;
            values[lastIndex] = null;
            links[entryIndex] = links[lastIndex];
            links[lastIndex] = 0;

            int hash = HashTables.smearedHash(movedKey);
            int prefixSlot = hash & mask;
            int headIndex = HashTables.tableGet(prefixSlot, table);

            // The moved entry heads its chain, so the table slot itself is updated.
            if (headIndex == size) {
                HashTables.tableSet(prefixSlot, entryIndex + 1, table);
            } else {
                // Otherwise the chain is walked to the link whose next index is size, and that
                // link's next index is set to entryIndex+1.
                while (true) {
                    int index = headIndex - 1;
                    int link = links[index];
                    int nextIndex = link & mask;
                    if (nextIndex == size) {
                        links[index] = HashTables.maskCombine(link, entryIndex + 1, mask);
                        break;
                    }
                    headIndex = nextIndex;
                }
            }
        } else {
            // The removed entry was the last one, so nothing moves and its slots are just cleared.
            keys[entryIndex] = null;
            values[entryIndex] = null;
            links[entryIndex] = 0;
        }
    }

    public final boolean isUninitialized() {
        return table == null;
    }

    @Override
    public final Object get(Object o) {
        Map delegate = getDelegate();
        if (delegate != null) return delegate.get(o);
        int index = indexOf(o);
        return index == -1 ? null : getValueArray()[index];
    }

    /**
     * Returns the removed value or absent. removeEntry runs before count drops because it relies
     * on the old size, and metadata gains 32 to record the change.
     */
    public final Object removeHelper(Object key) {
        if (isUninitialized()) return absent;
        int mask = hashMask();
        Object table = this.table;
        Objects.requireNonNull(table);
        int entryIndex = HashTables.removeKey(key, null, mask, table, getLinks(), getKeyArray(), null);
        if (entryIndex == -1) return absent;
        Object value = getValueArray()[entryIndex];
        removeEntry(entryIndex, mask);
        count--;
        metadata += 32;
        return value;
    }

    public final int[] getLinks() {
        int[] arr = links;
        Objects.requireNonNull(arr);
        return arr;
    }

    @Override
    public final boolean isEmpty() {
        return size() == 0;
    }

    public final Object[] getKeyArray() {
        Object[] arr = keyArray;
        Objects.requireNonNull(arr);
        return arr;
    }

    public final Object[] getValueArray() {
        Object[] arr = valueArray;
        Objects.requireNonNull(arr);
        return arr;
    }

    @Override
    public final Set keySet() {
        MapSetView view = this.keySetView;
        if (view == null) {
            view = new MapSetView(this, 1);
            this.keySetView = view;
        }
        return view;
    }

    /**
     * Builds a table of newCapacity slots, rehashes every chain into it and returns the new mask.
     * The full hash is not stored: the link's bits above oldMask plus the old slot number i
     * rebuild enough of it. Example: oldMask 3, slot 2 and prefix bits 12 give 14, which lands in
     * new slot 14 under mask 15. Each entry is pushed onto the head of its new chain.
     */
    public final int resizeHashTable(int oldMask, int newCapacity, int hash, int index) {
        Object newTable = HashTables.createTable(newCapacity);
        int newMask = newCapacity - 1;

        // A nonzero index is the entry put is adding, whose own link is not written yet, so it is
        // entered straight into the new table.
        if (index != 0) {
            HashTables.tableSet(hash & newMask, index + 1, newTable);
        }

        Object oldTable = table;
        Objects.requireNonNull(oldTable);
        int[] links = getLinks();

        for (int i = 0; i <= oldMask; i++) {
            int bucket = HashTables.tableGet(i, oldTable);
            while (bucket != 0) {
                int index2 = bucket - 1;
                int link = links[index2];
                int hashPrefix = (link & ~oldMask) | i;
                int newSlot = hashPrefix & newMask;
                int headIndex = HashTables.tableGet(newSlot, newTable);

                HashTables.tableSet(newSlot, bucket, newTable);
                links[index2] = HashTables.maskCombine(hashPrefix, headIndex, newMask);

                // Uses the link value read before it was overwritten, so the walk continues along
                // the old chain.
                bucket = link & oldMask;
            }
        }

        table = newTable;
        // Records the new bit count in metadata's low five bits; mask 15 gives 4.
        int bitsUsed = 32 - Integer.numberOfLeadingZeros(newMask);
        metadata = HashTables.maskCombine(metadata, bitsUsed, 31);
        return newMask;
    }

    @Override
    public final Object put(Object key, Object value) {
        if (isUninitialized()) {
            android.support.v4.media.session.StateChecks.checkState("Arrays already allocated", isUninitialized());
            int baseMetadata = metadata;
            // The local metadata is the expected size plus one, at least 2, and capacity is the
            // smallest power of two at or above it, at least 4. Example: expected 8 gives 9; the
            // highest bit is 8, and 9 > 8, so the table gets 16 slots and 4 bits, while the arrays
            // get the expected size as length.
            int metadata = Math.max(baseMetadata + 1, 2);
            int capacity = Integer.highestOneBit(metadata);
            if (metadata > (int) (1.0d * capacity)) {
                capacity <<= 1;
                // Doubling past the int range turns negative, so capacity is capped at 2^30.
                if (capacity <= 0) capacity = 1073741824;
            }
            capacity = Math.max(4, capacity);
            this.table = HashTables.createTable(capacity);
            int bits = 32 - Integer.numberOfLeadingZeros(capacity - 1);
            this.metadata = HashTables.maskCombine(this.metadata, bits, 31);
            this.links = new int[baseMetadata];
            this.keyArray = new Object[baseMetadata];
            this.valueArray = new Object[baseMetadata];
        }
        Map delegate = getDelegate();
        if (delegate != null) return delegate.put(key, value);

        int[] links = getLinks();
        Object[] keys = getKeyArray();
        Object[] values = getValueArray();
        int entryIndex = count;
        int newSize = entryIndex + 1;
        int hash = HashTables.smearedHash(key);
        int mask = hashMask();
        int slot = hash & mask;
        Object table = this.table;
        Objects.requireNonNull(table);
        int head = HashTables.tableGet(slot, table);

        if (head == 0) {
            // The table grows once the entry count would exceed the mask: four times while the
            // mask is below 32, twice after that. Example: mask 3 and a fourth entry give 16
            // slots. The resize also places the new entry.
            if (newSize > mask) {
                mask = resizeHashTable(mask, (mask + 1) * (mask < 32 ? 4 : 2), hash, entryIndex);
            } else {
                Object table2 = this.table;
                Objects.requireNonNull(table2);
                // For an empty slot, the new entry heads it with its 1-based index.
                HashTables.tableSet(slot, newSize, table2);
            }
        } else {
            int targetHash = hash & ~mask;
            int steps = 0;
            int index;
            int link;
            // Walks the whole chain, both to find an equal key and to reach the tail where a new
            // entry is linked.
            do {
                index = head - 1;
                link = links[index];
                if ((link & ~mask) == targetHash && util.RequestFactory.equal(key, keys[index])) {
                    Object old = values[index];
                    values[index] = value;
                    return old;
                }
                head = link & mask;
                steps++;
            } while (head != 0);

            // too many collisions in one bucket: switch to a LinkedHashMap
            if (steps >= 9) {
                Map map = new LinkedHashMap(hashMask() + 1, 1.0f);
                int idx = isEmpty() ? -1 : 0;
                while (idx >= 0) {
                    map.put(getKeyArray()[idx], getValueArray()[idx]);
                    idx++;
                    if (idx >= count) idx = -1;
                }
                this.table = map;
                this.links = null;
                this.keyArray = null;
                this.valueArray = null;
                metadata += 32;
                return map.put(key, value);
            }

            if (newSize > mask) {
                mask = resizeHashTable(mask, (mask + 1) * (mask < 32 ? 4 : 2), hash, entryIndex);
            } else {
                links[index] = HashTables.maskCombine(link, newSize, mask);
            }
        }

        // Entry arrays grow by half plus one, made odd: length 3 becomes 5 and 8 becomes 13,
        // capped at 1073741823.
        int currentLinksLength = getLinks().length;
        if (newSize > currentLinksLength) {
            int cap = Math.min(1073741823, Math.max(1, currentLinksLength >>> 1) + currentLinksLength | 1);
            if (cap != currentLinksLength) {
                this.links = Arrays.copyOf(getLinks(), cap);
                this.keyArray = Arrays.copyOf(getKeyArray(), cap);
                this.valueArray = Arrays.copyOf(getValueArray(), cap);
            }
        }

        // The new entry is always last in its chain, so its link word carries the hash's upper
        // bits and next index 0.
        int entry = HashTables.maskCombine(hash, 0, mask);
        getLinks()[entryIndex] = entry;
        getKeyArray()[entryIndex] = key;
        getValueArray()[entryIndex] = value;
        count = newSize;
        metadata += 32;
        return null;
    }

    @Override
    public final Object remove(Object o) {
        Map delegate = getDelegate();
        if (delegate != null) return delegate.remove(o);
        Object result = removeHelper(o);
        return result == absent ? null : result;
    }

    @Override
    public final int size() {
        Map delegate = getDelegate();
        return delegate != null ? delegate.size() : count;
    }

    @Override
    public final Collection values() {
        CollectionView view = this.valuesView;
        if (view == null) {
            view = new CollectionView(1, this);
            this.valuesView = view;
        }
        return view;
    }

    /**
     * The fields are transient, so the stream carries the size followed by key and value pairs in
     * iteration order.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();
        stream.writeInt(size());
        Map delegate = getDelegate();
        if (delegate != null) {
            for (Object o : delegate.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                stream.writeObject(e.getKey());
                stream.writeObject(e.getValue());
            }
        } else {
            for (int i = 0; i < count; i++) {
                stream.writeObject(getKeyArray()[i]);
                stream.writeObject(getValueArray()[i]);
            }
        }
    }

    /**
     * Presets metadata to the stored size, at least 1, as the expected size, so the first put
     * allocates room for every pair before the entries are rebuilt through put.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        int size = stream.readInt();
        metadata = Math.min(Math.max(size, 1), 1073741823);
        for (int i = 0; i < size; i++) {
            Object key = stream.readObject();
            Object value = stream.readObject();
            put(key, value);
        }
    }
}
