/*
 * Presents the keys of a TRAFile's bindings as a set, walking the same TRALine chain from the
 * first binding and yielding each line's key. Removing a key through the iterator, or through
 * AbstractSet's iterator-based removal, detaches the whole line from the file. The set's size
 * comes from the file's property count.
 */
package com.tibco.neo.util.tra;

import java.util.AbstractSet;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

final class TRAKeySet extends AbstractSet<Object>
{
    private TRAFile file;

    final class TRAKeyIterator implements Iterator<Object>
    {
        private TRAFile file;
        private int modCount;
        private TRALine lastReturned;
        private TRALine nextBinding;

        public TRAKeyIterator(TRAFile file)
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

        public Object next()
        {
            // The end-of-chain check comes before the counter check, so calling next past the end
            // throws NoSuchElementException even after a concurrent change.
            if (nextBinding == null)
                throw new NoSuchElementException();
            if (modCount != file.getModCount())
                throw new ConcurrentModificationException();
            lastReturned = nextBinding;
            nextBinding = nextBinding.getNextBinding();
            return lastReturned.getKey();
        }

        public void remove()
        {
            if (lastReturned == null)
                throw new IllegalStateException();
            if (modCount != file.getModCount())
                throw new ConcurrentModificationException();
            lastReturned.detach();
            // Clearing this makes a second remove without an intervening next throw
            // IllegalStateException.
            lastReturned = null;
            modCount = file.getModCount();
        }
    }

    public TRAKeySet(TRAFile file)
    {
        this.file = file;
    }

    @Override
    public Iterator<Object> iterator()
    {
        return new TRAKeyIterator(file);
    }

    @Override
    public int size()
    {
        return file.getPropertyCount();
    }
}
