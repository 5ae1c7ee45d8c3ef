package com.tibco.neo.util.tra;

import java.util.AbstractSet;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

//==============================================================================
// K E Y   S E T
//==============================================================================

  /**
   * KeySet class
   */
  final class KeySet extends AbstractSet<Object> {

    //
    // Private fields
    //

    private TRAFile file;

    //
    // Constructors
    //

    /**
     * Constructs a new KeySet for the specified TRA file.
     * @param f The file.
     */
    public KeySet(TRAFile f) {
      file = f;
    }

    //
    // AbstractSet methods
    //

    @Override
    public Iterator<Object> iterator() {
      // A new iterator per call, each holding its own captured file.getModCount() value.
      return new KeyIterator(file);
    }

    @Override
    public int size() {
      // Delegates to the file each time, so the set size tracks the file.
      return file.getPropertyCount();
    }

    /**
     * KeyIterator class
     */
    final class KeyIterator implements Iterator<Object> {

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
       * Constructs a new KeyIterator for the specified TRA file.
       * @param f The file.
       */
      public KeyIterator(TRAFile f) {
         file = f;
         // Captured once here and checked on every later call; a mismatch throws
         // ConcurrentModificationException.
         expectedModCount = file.getModCount();
         // Walks from file.firstBinding through getNextBinding() until null, so keys come out in line order.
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
         // Checked before the modification check, so exhaustion is reported first.
         if (next == null) {  // No next entry?
            throw new NoSuchElementException();
      }
       if (expectedModCount != file.getModCount()) {   // Changed from last access?
            throw new ConcurrentModificationException();
      }
      lastReturned = next;
      next = next.getNextBinding();
      // Only the key is returned; the line itself stays in lastReturned for remove().
      return lastReturned.getKey();
      }

      @Override
      public void remove() {
         // remove() needs a preceding next() and works once per next().
         if (lastReturned == null) {
            throw new IllegalStateException();
      }
       if (expectedModCount != file.getModCount()) {   // Changed from last access?
            throw new ConcurrentModificationException();
      }
         lastReturned.detach();
         lastReturned = null;
         // Updated after the removal so this iterator keeps working after removing through itself.
         expectedModCount = file.getModCount();
      }
    }
  }
