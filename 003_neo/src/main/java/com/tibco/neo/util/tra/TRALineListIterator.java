/*
 * Walks the lines of a TRAFile in both directions, as a ListIterator over the file's linked chain
 * of TRALine objects. The iterator keeps the two lines on either side of its cursor, prevLine and
 * nextLine, and moves them with getNext and getPrev. Every method compares a saved modification
 * count with the file's, so edits made outside this iterator raise
 * ConcurrentModificationException, while remove, set and add resync the count after their own
 * edits. remove and set act on lastLine, the line last returned, and are allowed once after each
 * next or previous.
 */
package com.tibco.neo.util.tra;

import java.util.ConcurrentModificationException;
import java.util.ListIterator;
import java.util.NoSuchElementException;

final class TRALineListIterator implements ListIterator<TRALine>
{

  public TRALineListIterator(TRAFile file, int index)
  {
    this.file = file;
    this.expectedModCount = file.getModCount();
    int size = file.getLineCount();
    // An index equal to the line count is accepted and starts the iterator past the last line,
    // with nextLine null.
    if (index < 0 || index > size)
    {
      throw new IndexOutOfBoundsException(String.format("index(%1$d)size(%2$d)", index, size));
    }
    // On an empty file both neighbours stay null and the cursor stays 0.
    if (size > 0)
    {
      // find the line with index=cursor in O(n)
      this.nextLine = this.file.getFirstLine();
      this.cursor = 0;
      // Follows next links from the first line, so opening at position k costs k steps.
      while (this.cursor < index)
      {
        this.prevLine = this.nextLine;
        this.nextLine = this.nextLine.getNext();
        this.cursor++;
      }
    }
  }

  @Override
  public boolean hasNext()
  {
    if (this.expectedModCount != this.file.getModCount())
    {
      throw new ConcurrentModificationException();
    }
    if (this.nextLine != null)
    {
      return true;
    }
    return false;
  }

  @Override
  public TRALine next()
  {
    if (this.nextLine == null)
    {
      throw new NoSuchElementException();
    }
    if (this.expectedModCount != this.file.getModCount())
    {
      throw new ConcurrentModificationException();
    }
    this.lastLine = this.nextLine;
    this.nextLine = this.nextLine.getNext();
    this.prevLine = this.lastLine;
    this.cursor++;
    return this.lastLine;
  }

  @Override
  public boolean hasPrevious()
  {
    if (this.expectedModCount != this.file.getModCount())
    {
      throw new ConcurrentModificationException();
    }
    if (this.prevLine != null)
    {
      return true;
    }
    return false;
  }

  @Override
  public TRALine previous()
  {
    if (this.prevLine == null)
    {
      throw new NoSuchElementException();
    }
    if (this.expectedModCount != this.file.getModCount())
    {
      throw new ConcurrentModificationException();
    }
    this.lastLine = this.prevLine;
    this.prevLine = this.prevLine.getPrev();
    // The returned line is ahead of the cursor again, so a following next returns the same line.
    this.nextLine = this.lastLine;
    this.cursor--;
    return this.lastLine;
  }

  @Override
  public int nextIndex()
  {
    if (this.expectedModCount != this.file.getModCount())
    {
      throw new ConcurrentModificationException();
    }
    return this.cursor;
  }

  @Override
  public int previousIndex()
  {
    if (this.expectedModCount != this.file.getModCount())
    {
      throw new ConcurrentModificationException();
    }
    // Returns -1 at the start of the file.
    return this.cursor - 1;
  }

  /**
   * After next(), lastLine is prevLine, so the cursor goes back one. After previous(), lastLine is
   * nextLine and the cursor stays. Neighbours are read before detach, which clears lastLine's
   * own links.
   */
  @Override
  public void remove()
  {
    if (this.lastLine == null)
    {
      throw new IllegalStateException();
    }
    if (this.expectedModCount != this.file.getModCount())
    {
      throw new ConcurrentModificationException();
    }
    TRALine oldPrev = this.lastLine.getPrev();
    TRALine oldNext = this.lastLine.getNext();
    this.lastLine.detach();
    if (this.prevLine == this.lastLine)
    {
      this.prevLine = oldPrev;
      this.cursor--;
    }
    else if (this.nextLine == this.lastLine)
    {
      this.nextLine = oldNext;
    }
    this.lastLine = null;
    // Resyncing here keeps this iterator's own edit from being reported as a concurrent one on the
    // next call.
    this.expectedModCount = this.file.getModCount();
  }

  @Override
  public void set(TRALine line)
  {
    if (this.lastLine == null)
    {
      throw new IllegalStateException();
    }
    if (this.expectedModCount != this.file.getModCount())
    {
      throw new ConcurrentModificationException();
    }
    this.lastLine.replaceWith(line);
    this.lastLine = null;
    this.expectedModCount = this.file.getModCount();
  }

  @Override
  public void add(TRALine line)
  {
    if (this.expectedModCount != this.file.getModCount())
    {
      throw new ConcurrentModificationException();
    }
    // The new line is placed after prevLine, before the cursor, and nextLine is not touched, so a
    // following next returns the line it would have returned anyway.
    line.insertAfter(this.file, this.prevLine);
    this.prevLine = line;
    this.cursor++;
    // Clearing lastLine forbids remove or set until the next call to next or previous.
    this.lastLine = null;
    this.expectedModCount = this.file.getModCount();
  }

  private int cursor;

  private TRALine prevLine;

  private TRALine nextLine;

  private TRALine lastLine;

  private int expectedModCount;

  private TRAFile file;

}
