package com.tibco.neo.util.tra;

import java.util.AbstractCollection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

  /**
   * ValueCollection class
   */
  final class ValueCollection extends AbstractCollection<Object> {

    //
    // Private fields
    //

    private TRAFile file;

    //
    // Constructors
    //

    /**
     * Constructs a new ValueCollection for the specified TRA file.
     * @param f The file.
     */
    public ValueCollection(TRAFile f) {
        file = f;
    }

      //
      // AbstractCollection methods
      //

      @Override
      public Iterator<Object> iterator() {
         // Each call returns a fresh iterator that captures file.getModCount() when it is created.
         return new ValueIterator(file);
    }

    @Override
    public int size() {
      // Asks the file on every call; nothing is cached, so the view follows the file.
      return file.getPropertyCount();
    }

    /**
     * ValueIterator class
     */
    final class ValueIterator implements Iterator<Object> {

      //
      // Private fields
      //

      private TRAFile file;
      private int expectedModCount;
      private TRALine next;
      private TRALine lastReturned;

      //
      // Constructors
      //

      /**
       * Constructs a new ValueIterator for the specified TRA file.
       * @param f The file.
       */
      public ValueIterator(TRAFile f) {
         file = f;
         // Compared with file.getModCount() before every hasNext, next and remove; any difference
         // throws ConcurrentModificationException.
         expectedModCount = file.getModCount();
         // Iteration starts at file.firstBinding and follows getNextBinding() on each line until null.
         next = file.firstBinding;
    }

    //
      // Iterator methods
      //

      @Override
      public boolean hasNext() {
         if (expectedModCount != file.getModCount()) {  // Changed from last access?
            throw new ConcurrentModificationException();
      }
         return next != null;
      }

      @Override
      public Object next() {
         // The end check comes first, so past the last line NoSuchElementException is thrown even
         // if the file changed.
         if (next == null) {                        // No next entry?
            throw new NoSuchElementException();
      }
        if (expectedModCount != file.getModCount()) {  // Changed from last access?
            throw new ConcurrentModificationException();
      }
        lastReturned = next;
      next = next.getNextBinding();
      return lastReturned.getValue();
      }

      @Override
      public void remove() {
        // Allowed once per next(); clearing lastReturned below makes a second call throw
        // IllegalStateException.
        if (lastReturned == null) {
            throw new IllegalStateException();
      }
        if (expectedModCount != file.getModCount()) {  // Changed from last access?
            throw new ConcurrentModificationException();
      }
        lastReturned.detach();
        lastReturned = null;
        // Re-read after the removal so a change made through this iterator does not fail its own
        // next check.
        expectedModCount = file.getModCount();
      }
    }
  }
