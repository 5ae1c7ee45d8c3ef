package com.tibco.neo.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * This class provides catalog operations for working with {@link Iterator} instances.
 *
 */
public class Iterators {

    /** {@link Iterators} instances should not be created */
    protected Iterators() {
    }

    /** An empty {@link Iterator} */
    public static final Iterator EMPTY = new EmptyIterator();

    /**
     * Returns an empty {@link Iterator}
     *
     * @return - the iterator
     */
    public static final <T> Iterator<T> getEmpty() {
        // EMPTY holds no elements and no state, so one shared instance can be cast to any element
        // type without a wrong element ever reaching the caller.
        return (Iterator<T>) EMPTY;
    }

    /**
     * Returns an iterator that wraps the iterator supplied as an argument. The {@link Iterator#remove}
     * operation on the returned object is prohibited.
     *
     * @param iterator
     *            - the iterator to wrap, if it has no values then a new empty iterator is returned
     * @return - the iterator that disallows {@link Iterator#remove}
     */
    public static <T> Iterator<T> unmodifiable(Iterator<T> iterator) {
        // This probes the argument with hasNext, so a null iterator throws NullPointerException.
        // An exhausted argument gets a fresh EmptyIterator, whose remove throws
        // IllegalStateException rather than UnsupportedOperationException.
        if (iterator.hasNext())
            return new UnmodifiableIterator<T>(iterator);
        else
            return new EmptyIterator<T>();
    }

    /**
     * Implements an iterator with no values that signals for an IllegalState when disallowed
     *
     * @param <E>
     */
    private static class EmptyIterator<E> implements Iterator<E> {

        /** {@inheritDoc} */
        public boolean hasNext() {
            return false;
        }

        /** {@inheritDoc} */
        public E next() {
            throw new NoSuchElementException();
        }

        /** {@inheritDoc} */
        public void remove() {
            throw new IllegalStateException();
        }

    }

    /**
     * Combines two iterators of the same generated type. The first iterator is enumerated before the second.
     *
     * @param iter1
     *            - first iterator
     * @param iter2
     *            - second iterator
     * @param unmodifiable
     *            - indicates the returned iterator is unmodifiable
     * @return - the combined iterator
     */
    public static <T> Iterator<T> combine(Iterator<T> iter1, Iterator<T> iter2, boolean unmodifiable) {
        // When one side is already exhausted the other is returned as is unless unmodifiable is
        // set, and remove then reaches the underlying collection directly. Both arguments must be
        // non-null, and each may have hasNext called on it here.
        if (!iter1.hasNext())
            return (unmodifiable) ? unmodifiable(iter2) : iter2;
        else if (!iter2.hasNext())
            return (unmodifiable) ? unmodifiable(iter1) : iter1;
        else
            return new CombinedIterator<T>(iter1, iter2, unmodifiable);
    }

    /**
     * Returns an iterator for a single value
     *
     * @param single
     *            - the single value to iterate over
     * @return - the iterator
     */
    public static <T> Iterator<T> oneIterator(T single) {
        return new SingleIterator<T>(single);
    }

    /**
     * Provides an iterator to enumerate a single value.
     *
     * @param <T>
     *            - the type of the value
     */
    private static class SingleIterator<T> implements Iterator<T> {

        private SingleIterator(T single) {
            this.value = single;
        }

        private final T value;
        /**
         * pending stays true until next hands out the value. It decides both hasNext and which
         * exception remove throws.
         */
        boolean pending = true;

        /** {@inheritDoc} */
        public boolean hasNext() {
            return pending;
        }

        /** {@inheritDoc} */
        public T next() {
            if (pending) {
                pending = false;
                return value;
            } else
                throw new NoSuchElementException();
        }

        /** {@inheritDoc} */
        public void remove() {
            // Before next, remove is out of order (IllegalStateException). Afterwards it is simply
            // not supported.
            if (pending)
                throw new IllegalStateException();
            else
                throw new UnsupportedOperationException();
        }

    }

    /**
     * Provides an iterator that can be composed from two other iterators. The elements of the composed
     * iterator are sequenced as though the first iterator is enumerated before the second iterator. The
     * {@link #remove} method operates within the current iteration of an iterator through the composed
     * collection.
     *
     * @param <T>
     */
    private static class CombinedIterator<T> implements Iterator<T> {

        private CombinedIterator(Iterator<T> first, Iterator<T> second, boolean unmodifiable) {
            this.current = first;
            this.second = second;
            this.unmodifiable = unmodifiable;
        }

        private final boolean unmodifiable;
        private Iterator<T> current;
        private Iterator<T> second;

        /** {@inheritDoc} */
        public boolean hasNext() {
            if (current.hasNext())
                return true;
            else if (second != null)
                return second.hasNext();
            else
                return false;
        }

        /** {@inheritDoc} */
        public T next() {
            if (current.hasNext())
                return current.next();
            else if (second != null) {
                // second is cleared once it becomes current, so the recursive call below goes at
                // most one level deep and ends in current.next.
                current = second;
                second = null;
                return next();
            } else
                throw new NoSuchElementException();
        }

        /** {@inheritDoc} */
        public void remove() {
            // current moves to second only inside next. After the last element of the first
            // iterator, remove still targets that iterator, even if hasNext has already looked
            // ahead into the second.
            if (unmodifiable)
                throw new UnsupportedOperationException();
            else
                current.remove();
        }

    }

    /**
     * Implements an iterator that restricts the use of the {@link Iterator#remove} method
     *
     * @param <T>
     */
    private static class UnmodifiableIterator<T> implements Iterator<T> {

        private final Iterator<T> delegate;
        private boolean nextCalled = false;

        private UnmodifiableIterator(Iterator<T> delegate) {
            this.delegate = delegate;
        }

        /** {@inheritDoc} */
        public boolean hasNext() {
            return delegate.hasNext();
        }

        /** {@inheritDoc} */
        public T next() {
            T value = delegate.next();
            // This is set only after the delegate returns, so a failed next leaves remove
            // reporting IllegalStateException.
            nextCalled = true;
            return value;
        }

        /** {@inheritDoc} */
        public void remove() {
            if (nextCalled)
                throw new UnsupportedOperationException();
            else
                throw new IllegalStateException();
        }

    }

}
