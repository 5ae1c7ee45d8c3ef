package com.tibco.neo.util.tra;

import java.util.AbstractSet;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

//==============================================================================
// E N T R Y   S E T
//==============================================================================

  /**
   * EntrySet class
   */
  final class EntrySet extends AbstractSet<Map.Entry<Object, Object>> {

    //
    // Constructors
    //

    /**
     * Constructs a new EntrySet for the specified TRA file.
     * @param f The file.
     */
    public EntrySet(TRAFile f) {
      super();
      file = f;
    }

    //
    // AbstractSet methods
    //

    @Override
    public Iterator<Map.Entry<Object, Object>> iterator() {
      // Each iterator captures file.getModCount() at creation; iterators made earlier keep their own
      // value.
      return new EntryIterator(file);
    }

    @Override
    public int size() {
      // Delegates to the file on every call; no count is kept here.
      return file.getPropertyCount();
    }

    //
    // Private fields
    //

    private TRAFile file;

    //
    // Inner classes
    //

    /**
     * EntryIterator class
     */
    final private static class EntryIterator implements Iterator<Map.Entry<Object, Object>> {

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
       * Constructs a new EntryIterator for the specified TRA file.
       * @param f The file.
       */
      public EntryIterator(TRAFile f) {
        super();
         file = f;
         // Checked before every hasNext, next and remove; a mismatch throws
         // ConcurrentModificationException.
         expectedModCount = file.getModCount();
         // Starts at file.firstBinding and follows getNextBinding() until null.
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
      public Map.Entry<Object, Object> next() {
        // The end check precedes the modification check, so exhaustion wins.
        if (next == null) {  // No next entry?
            throw new NoSuchElementException();
      }
       if (expectedModCount != file.getModCount()) {  // Changed from last access?
            throw new ConcurrentModificationException();
      }
      lastReturned = next;
      next = next.getNextBinding();
        // The TRALine itself is returned as the entry, not a new object, and is the same line
        // remove() acts on.
        return lastReturned;
      }

      @Override
      public void remove() {
        // Only one remove() per next(); lastReturned is cleared below.
        if (lastReturned == null) {
            throw new IllegalStateException();
      }
        if (expectedModCount != file.getModCount()) {   // Changed from last access?
            throw new ConcurrentModificationException();
      }
        lastReturned.detach();
        lastReturned = null;
         // Re-captured so a removal through this iterator does not fail its next check.
         expectedModCount = file.getModCount();
      }
    }
  }
