/*
 * Walks a file's linked lines in both directions. prevLine and nextLine sit on either side of the
 * gap at cursor, and lastReturned marks the line a later remove or set acts on. Changes go through
 * TRALine's detach, replaceWith and insertAfter, which keep the file's lists and counts in step.
 */
package com.tibco.neo.util.tra;

import java.util.ConcurrentModificationException;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * ListIterator over a file's lines. It keeps the value of file.getModCount() and throws
 * ConcurrentModificationException once that differs. Its own remove, set and add take the new
 * value afterwards.
 */
final class TRALineIterator
implements ListIterator<TRALine> {
    private int modCount;
    private TRAFile file;
    private TRALine lastReturned;
    private TRALine nextLine;
    private TRALine prevLine;
    private int cursor;

    /**
     * Index may run from 0 to the line count. The start is found by stepping from the first line
     * index times; for example, index 2 over A, B, C leaves prevLine B and nextLine C, and index 3
     * leaves nextLine null.
     */
    public TRALineIterator(TRAFile tra, int index) {
        this.file = tra;
        this.modCount = this.file.getModCount();
        int size = tra.getLineCount();
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(java.lang.String.format("index(%1$d)size(%2$d)", index, size));
        }
        if (size > 0) {
            this.nextLine = this.file.getFirstLine();
            this.cursor = 0;
            while (this.cursor < index) {
                this.prevLine = this.nextLine;
                this.nextLine = this.nextLine.getNext();
                ++this.cursor;
            }
        }
    }

    @Override
    public boolean hasNext() {
        if (this.modCount != this.file.getModCount()) {
            throw new ConcurrentModificationException();
        }
        if (this.nextLine != null) {
            return true;
        }
        return false;
    }

    @Override
    public TRALine next() {
        if (this.nextLine == null) {
            throw new NoSuchElementException();
        }
        if (this.modCount != this.file.getModCount()) {
            throw new ConcurrentModificationException();
        }
        this.lastReturned = this.nextLine;
        this.nextLine = this.lastReturned.getNext();
        this.prevLine = this.lastReturned;
        ++this.cursor;
        return this.lastReturned;
    }

    @Override
    public boolean hasPrevious() {
        if (this.modCount != this.file.getModCount()) {
            throw new ConcurrentModificationException();
        }
        if (this.prevLine != null) {
            return true;
        }
        return false;
    }

    @Override
    public TRALine previous() {
        if (this.prevLine == null) {
            throw new NoSuchElementException();
        }
        if (this.modCount != this.file.getModCount()) {
            throw new ConcurrentModificationException();
        }
        this.lastReturned = this.prevLine;
        this.prevLine = this.lastReturned.getPrev();
        this.nextLine = this.lastReturned;
        --this.cursor;
        return this.lastReturned;
    }

    @Override
    public int nextIndex() {
        if (this.modCount != this.file.getModCount()) {
            throw new ConcurrentModificationException();
        }
        return this.cursor;
    }

    @Override
    public int previousIndex() {
        if (this.modCount != this.file.getModCount()) {
            throw new ConcurrentModificationException();
        }
        return this.cursor - 1;
    }

    @Override
    public void remove() {
        if (this.lastReturned == null) {
            throw new IllegalStateException();
        }
        if (this.modCount != this.file.getModCount()) {
            throw new ConcurrentModificationException();
        }
        // Neighbours are read before detach, since detach clears the line's links.
        TRALine before = this.lastReturned.getPrev();
        TRALine after = this.lastReturned.getNext();
        this.lastReturned.detach();
        // After next, the removed line was prevLine, so the gap moves back and cursor drops. After
        // previous, it was nextLine, so next moves on and cursor stays.
        if (this.prevLine == this.lastReturned) {
            this.prevLine = before;
            --this.cursor;
        } else if (this.nextLine == this.lastReturned) {
            this.nextLine = after;
        }
        this.lastReturned = null;
        this.modCount = this.file.getModCount();
    }

    @Override
    public void set(TRALine line) {
        if (this.lastReturned == null) {
            throw new IllegalStateException();
        }
        if (this.modCount != this.file.getModCount()) {
            throw new ConcurrentModificationException();
        }
        this.lastReturned.replaceWith(line);
        // Clearing lastReturned means another remove or set needs a new call to next or previous
        // first.
        this.lastReturned = null;
        this.modCount = this.file.getModCount();
    }

    @Override
    public void add(TRALine line) {
        if (this.modCount != this.file.getModCount()) {
            throw new ConcurrentModificationException();
        }
        // Inserts at the gap, after prevLine or at the file start when prevLine is null. The new
        // line becomes the previous one, so next still returns the same line.
        line.insertAfter(this.file, this.prevLine);
        this.prevLine = line;
        ++this.cursor;
        this.lastReturned = null;
        this.modCount = this.file.getModCount();
    }
}
