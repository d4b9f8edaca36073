/*
 * Records visited page numbers in order and moves the current index to the newest entry on each
 * add; the callers move the index and remove entries themselves. Most methods synchronize on the
 * instance, but getSize and getHistory do not, and getHistory returns the live list itself.
 */
package com.fenvovik.ebook.common.b2c.viewer.comic.history;

import java.util.ArrayList;

/**
 * Keeps a list of pages and the index of the current entry.
 */
public class PageHistory {

    /**
     * -1 marks that no page has been added yet.
     */
    private int currentIndex = -1;
    private ArrayList<Integer> history;

    public PageHistory() {
        this.history = new ArrayList<>();
    }

    public synchronized void addPage(int page) {
        history.add(page);
        currentIndex = history.size() - 1;
    }

    /**
     * This checks only the upper bound, so pair it with isNonNegative for a full range check.
     */
    public synchronized boolean isValidIndex(int pos) {
        if (pos < history.size()) {
            return true;
        } else {
            return false;
        }
    }

    public synchronized boolean isNonNegative(int pos) {
        if (pos >= 0) {
            return true;
        } else {
            return false;
        }
    }

    public int getSize() {
        return history.size();
    }

    public synchronized int getCurrentIndex() {
        return currentIndex;
    }

    public ArrayList<Integer> getHistory() {
        return history;
    }

    /**
     * This fixed capacity of 4 is not enforced by addPage.
     */
    public int getCapacity() {
        return 4;
    }

    /**
     * Returns -1 for any index outside 0..size-1 instead of throwing.
     */
    public synchronized int getPage(int index) {
        if (index < 0 || history.size() <= index) {
            return -1;

        } else {
            return history.get(index);
        }
    }

    /**
     * This throws IndexOutOfBoundsException for a bad index and leaves currentIndex unchanged,
     * even if it now points past the end.
     */
    public synchronized void removeAt(int index) {
        history.remove(index);
    }

    public synchronized void setCurrentIndex(int index) {
        currentIndex = index;
    }
}
