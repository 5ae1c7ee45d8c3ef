/*
 * Presents the bindings of a TRAFile as a map entry set, where each entry is a TRALine reached by
 * following getNextBinding from the file's first binding. The iterator fails fast when the file's
 * modification counter changes, and its remove detaches the line from the file. Other set
 * operations come from AbstractSet and work through that iterator.
 */
package com.tibco.neo.util.tra;

import java.util.AbstractSet;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

final class TRAEntrySet extends AbstractSet<Map.Entry<Object, Object>>
{
    private TRAFile file;

    private final static class EntryIterator implements Iterator<Map.Entry<Object, Object>>
    {
        private TRAFile file;
        /**
         * Snapshot of the file's counter; any change not made through this iterator's remove makes
         * later calls throw ConcurrentModificationException.
         */
        private int modCount;
        private TRALine lastReturned;
        private TRALine nextBinding;

        public EntryIterator(TRAFile file)
        {
            this.file = file;
            modCount = file.getModCount();
            nextBinding = file.getFirstBinding();
        }

        public boolean hasNext()
        {
            if (modCount != file.getModCount())
                throw new ConcurrentModificationException();
            if (nextBinding != null)
                return true;
            return false;
        }

        public Map.Entry<Object, Object> next()
        {
            if (nextBinding == null)
                throw new NoSuchElementException();
            if (modCount != file.getModCount())
                throw new ConcurrentModificationException();
            lastReturned = nextBinding;
            // Advancing before returning means a later remove of lastReturned does not change
            // where iteration continues.
            nextBinding = nextBinding.getNextBinding();
            return lastReturned;
        }

        public void remove()
        {
            if (lastReturned == null)
                throw new IllegalStateException();
            if (modCount != file.getModCount())
                throw new ConcurrentModificationException();
            lastReturned.detach();
            lastReturned = null;
            // Resynchronise so this iterator's own removal is not seen as a concurrent change.
            modCount = file.getModCount();
        }
    }

    public TRAEntrySet(TRAFile file)
    {
        this.file = file;
    }

    @Override
    public Iterator<Map.Entry<Object, Object>> iterator()
    {
        return new EntryIterator(file);
    }

    @Override
    public int size()
    {
        return file.getPropertyCount();
    }
}
