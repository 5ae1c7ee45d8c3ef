package com.tibco.neo.machine.provisioner.internal;

import com.tibco.neo.machine.internal.Util;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;
import com.tibco.neo.model.types.VersionNumberRange;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Generic Component Registry
 */
public class Registry <C extends Component> {
    /**
     * Iterator interface.
     */
    public static interface Iter <C extends Component> extends Iterator <C> {
        /**
         * Release the iterator's resources.
         */
        void release();
    };

    /**
     * Iterator instance implementation.
     */
    private final class Cursor implements Iter <C> {
        /**
         * Component layout: array[0..length) is sorted by ComponentID, with one slot per ID. Each
         * slot heads a nextRegistry chain of distinct versions in descending order, and each
         * version node heads a nextAlias chain of entries with the same ID and version.
         */
        private Registry <C> registry;
        /**
         * This is the link in the registry's free list of pooled cursors.
         */
        private Cursor free;

        private ComponentID componentID;
        private VersionNumberRange range;

        private int cursorComponentID;
        /**
         * cursorVersion is the current version node; next walks that node's alias chain.
         */
        private C cursorVersion;
        private C next;

        /**
         * Construct Cursor instance.
         *
         * @param registry Specifies the registry for the iterator.
         */
        public Cursor(Registry <C> registry) {
            this.registry = registry;
        }

        /**
         * Return the next free iterator instance.
         *
         * @return Returns the next free iterator instance.
         */
        public Cursor getFree() {
            return free;
        }

        /**
         * Set the next free iterator instance.
         *
         * @param free Specifies the next free iterator instance.
         */
        public void setFree(Cursor free) {
            this.free = free;
        }

        /**
         * Set up the iteration context for a particular iteration task.
         *
         * @param componentID Specifies the component to iterate.
         * @param range Specifies the version range to iterate.
         * @return Returns the cursor.
         */
        public Cursor initialize(ComponentID componentID, VersionNumberRange range) {
            this.componentID = componentID;
            // A pooled cursor may still hold state from an earlier iteration.
            this.range = range;
            next = null;
            if (componentID != null) {
                // A negative index means the ID is absent. The bounds check then leaves next null,
                // which gives an empty iteration.
                cursorComponentID = registry.indexOf(this.componentID);

                if (0 <= cursorComponentID && cursorComponentID < registry.length) {
                    cursorVersion = registry.array[cursorComponentID];
                    next = cursorVersion;

                    if (range != null) {
                        // Leading versions that are not in range are skipped. Iteration then
                        // yields the run of versions that follows, until the first version that is
                        // out of range again.
                        while (next != null && !this.range.includes(next.getVersion())) {
                            cursorVersion = next = (C) next.getNextRegistry();
                        }
                    }
                }
            } else {
                // With no ID, iteration starts at slot 0, and next() moves across every slot.
                cursorComponentID = 0;
                if (0 <= cursorComponentID && cursorComponentID < registry.length) {
                    cursorVersion = registry.array[cursorComponentID];
                    next = cursorVersion;
                }
            }
            return this;
        }

        // java.util.Iterator Implementation

        /* (non-Javadoc)
         * @see com.tibco.neo.machine.provisioner.internal.Registry.Iter#release()
         */
        public void release() {
            // This returns the cursor to the pool. It must be called once only and the cursor not
            // used afterwards, because a later iterator() call may reinitialize the same instance.
            registry.freeIterator(this);
        }

        /* (non-Javadoc)
         * @see java.util.Iterator#hasNext()
         */
        public boolean hasNext() {
            return next != null;
        }

        /* (non-Javadoc)
         * @see java.util.Iterator#next()
         */
        public C next() throws NoSuchElementException {
            if (next == null) {
                throw new NoSuchElementException();
            }
            C _next = next;
            // The order is: the remaining aliases of this version, then the next lower version,
            // then (for whole-registry iteration only) the next slot.
            next = (C) next.getNextAlias();
            if (next == null) {
                cursorVersion = (C) cursorVersion.getNextRegistry();
                next = cursorVersion;
                if (next != null) {
                    if (range != null) {
                        // The first out-of-range version ends the iteration; no further versions
                        // are skipped here.
                        if (!range.includes(next.getVersion())) {
                            next = null;
                        }
                    }
                } else {
                    if (componentID == null) {
                        cursorComponentID += 1;
                        if (cursorComponentID < registry.length) {
                            cursorVersion = registry.array[cursorComponentID];
                            next = cursorVersion;
                        }
                    }
                }
            }
            return _next;
        }

        /* (non-Javadoc)
         * @see java.util.Iterator#remove()
         */
        public void remove() throws UnsupportedOperationException {
            throw new UnsupportedOperationException();
        }

    };

    /**
     * This is the minimum capacity on growth. The first add grows 0 to 2048, and later growth
     * doubles, e.g. 2048 to 4096.
     */
    private static final int CHUNK = 2048;

    // Instance Data

    private C[] array;
    private int length;
    private int size;

    private Cursor free;

    // Construction

    /**
     * Construct Registry instance.
     */
    public Registry(C template[]) {
        // The template must be empty. It serves only as the starting array and supplies the
        // runtime element type used when growing.
        if (template == null) {
            throw new NullPointerException("template");
        }
        if (template.length != 0) {
            throw new IllegalArgumentException("template");
        }
        this.array = template;
    }

    // Operations

    /**
     * Return the number of components in the registry.
     *
     * @return Returns the number of components in the registry.
     */
    public int size() {
        return size;
    }

    /**
     * Return array representation of the registry.
     *
     * @return Returns array representation of the registry.
     */
    public Object[] toArray() {
        List <Object> list = new ArrayList <Object> (size);
        for (int i = 0; i < length; i++) {
            C component = array[i];
            while (component != null) {
                C alias = component;
                while (alias != null) {
                    list.add(alias);
                    alias = (C) alias.getNextAlias();
                }
                component = (C) component.getNextRegistry();
            }
        }

        return list.toArray();
    }

    /**
     * Return array representation of the registry.
     *
     * @param <T> Template parameter.
     * @return Returns array representation of the registry.
     */
    public <T> T[] toArray(T a[]) {
        List <T> list = new ArrayList <T> (size);
        for (int i = 0; i < length; i++) {
            C component = array[i];
            while (component != null) {
                C alias = component;
                while (alias != null) {
                    list.add((T) alias);
                    alias = (C) alias.getNextAlias();
                }
                component = (C) component.getNextRegistry();
            }
        }

        return list.toArray(a);
    }

    /**
     * Return iterator for all components in the registry.
     *
     * @return Returns iterator for all components in the registry.
     */
    public Iter <C> iterator() {
        Cursor result = getIterator();
        result.initialize(null, null);
        return result;
    }

    /**
     * Return iterator for all versions of a component.
     *
     * @param componentID Specifies component to iterate.
     * @return Returns iterator for all versions of a component.
     */
    public Iter <C> iterator(ComponentID componentID) {
        Util.assertNotNull(componentID, "componentID");

        Cursor result = getIterator();
        result.initialize(componentID, null);
        return result;
    }

    /**
     * Return iterator for a version range of a component.
     *
     * @param componentID Specifies component to iterate.
     * @param range Specifies the version range to iterate.
     * @return Returns iterator for the versions of a component within the range.
     */
    public Iter <C> iterator(ComponentID componentID, VersionNumberRange range) {
        Util.assertNotNull(componentID, "componentID");
        Util.assertNotNull(range, "range");

        Cursor result = getIterator();
        result.initialize(componentID, range);
        return result;
    }

    /**
     * Add a component to the registry.
     *
     * @param component Specifies the component to add.
     * @return Returns null if the component was added; otherwise, returns the
     *         first alias of the component which conflicts by component ID and
     *         version number.
     * @throws NullPointerException Thrown if the specified component is null.
     */
    public C add(C component) throws NullPointerException {
        Util.assertNotNull(component, "component");

        // Every add is counted, including one stored as an alias, so size equals the number of
        // entries toArray() returns.
        size += 1;

        int index;
        ComponentID componentID = component.getComponentID();
        index = indexOf(componentID);
        if (index >= 0) {
            VersionNumber version = component.getVersion();
            C last = null;
            C c = array[index];
            while (c != null) {
                int cmp;
                VersionNumber cVersion = c.getVersion();
                // An equal version joins the existing node's alias chain. A non-null return means
                // the component was stored as an alias, not rejected.
                if ((cmp = version.compareTo(cVersion)) == 0) {
                    c.addAlias(component);
                    return c;
                }
                // The chain is descending, so the new version goes before the first smaller one.
                // Example: adding 2.5 to 3, 2, 1 gives 3, 2.5, 2, 1.
                if (cmp > 0) {
                    break;
                }
                last = c;
                c = (C) c.getNextRegistry();
            }
            if (last != null) {
                component.setNextRegistry(last.getNextRegistry());
                last.setNextRegistry(component);
            } else {
                // A version higher than all existing ones becomes the new head of the slot.
                component.setNextRegistry(array[index]);
                array[index] = component;
            }
            return null;
        }

        // This decodes the insertion point from indexOf. Example: a result of -3 gives index 2.
        index = -(index + 1);

        if (length == array.length) {
            int _length = array.length * 2;
            if (_length < CHUNK) {
                _length = CHUNK;
            }
            C _array[] =
                (C[])
                Array.newInstance((Class) array.getClass().getComponentType(), _length);
            if (length > 0) {
                System.arraycopy(array, 0, _array, 0, length);
            }
            array = _array;
        }

        if (index < length) {
            // Later slots are shifted right by one so the array stays sorted by ComponentID.
            System.arraycopy(array, index, array, index + 1, length - index);
        }
        array[index] = component;
        length += 1;

        return null;
    }

    // Implementation

    /**
     * Return index of the component with the specified component ID.
     *
     * @param componentID Specifies the component ID to locate.
     * @return Returns index of component with the specified component ID; if the
     *         specified component ID was not found, returns -(insertion index)-1
     *         for the specified component ID.
     */
    private int indexOf(ComponentID componentID) {
        int low = 0;
        int high = length - 1;

        // This is a binary search over the occupied slots. Example: for slots A, C, E, searching D
        // ends with low = 2 and returns -3.
        while (low <= high) {
            int mid = (low + high) >> 1;
            C midC = array[mid];
            ComponentID midComponentID = midC.getComponentID();
            int c = midComponentID.compareTo(componentID);
            if (c < 0) {
                // key lies in upper half
                low = mid + 1;
            } else if (c > 0) {
                // key lies in lower half
                high = mid - 1;
            } else {
                return mid;
            }
        }

        return -(low + 1);
    }

    /**
     * Get an iterator.
     *
     * @return Returns an iterator.
     */
    private Cursor getIterator() {
        // A pooled cursor is detached from the free list before reuse; a new one is created only
        // when the pool is empty.
        Cursor result = free;
        if (result != null) {
            free = result.getFree();
            result.setFree(null);
        } else {
            result = new Cursor(this);
        }
        return result;
    }

    /**
     * Free iterator.
     *
     * @param cursor Specifies iterator to free.
     */
    private void freeIterator(Cursor cursor) {
        cursor.setFree(free);
        free = cursor;
    }

};
