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
      // A new iterator per call, each holding its own captured file.public_() value.
      return new KeyIterator(file);
    }

    @Override
    public int size() {
      // Delegates to the file each time, so the set size tracks the file.
      return file.Ô00000();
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
         expectedModCount = file.public_();
         // Walks from file.ø00000 through Ô00000() until null, so keys come out in line order.
         next = file.ø00000;
    }

      //
      // Iterator methods
      //

      @Override
      public boolean hasNext() {
      if (expectedModCount != file.public_()) {  // Changed from last access?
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
       if (expectedModCount != file.public_()) {   // Changed from last access?
            throw new ConcurrentModificationException();
      }
      lastReturned = next;
      next = next.Ô00000();
      // Only the key is returned; the line itself stays in lastReturned for remove().
      return lastReturned.getKey();
      }

      @Override
      public void remove() {
         // remove() needs a preceding next() and works once per next().
         if (lastReturned == null) {
            throw new IllegalStateException();
      }
       if (expectedModCount != file.public_()) {   // Changed from last access?
            throw new ConcurrentModificationException();
      }
         lastReturned.Õ00000();
         lastReturned = null;
         // Updated after the removal so this iterator keeps working after removing through itself.
         expectedModCount = file.public_();
      }
    }
  }
