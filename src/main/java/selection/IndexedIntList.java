/*
 * Synchronized list of ints with a current index. add appends and moves the index to the new item,
 * and get returns -1 instead of throwing for an out-of-range index.
 */
package selection;

import java.util.ArrayList;

public class IndexedIntList {
    private final int maxSize = 4;
    private int currentIndex = -1;
    private ArrayList<Integer> items;

    public IndexedIntList() {
        this.items = new ArrayList<>();
    }

    public synchronized void add(int value) {
        items.add(value);
        currentIndex = items.size() - 1;
    }

    public synchronized boolean isValidIndex(int index) {
        // Checks only the upper bound, so negative values pass; isNonNegative tests them
        // separately.
        return index < items.size();
    }

    public synchronized boolean isNonNegative(int index) {
        return index >= 0;
    }

    public int size() {
        return items.size();
    }

    public synchronized int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public ArrayList<Integer> getItems() {
        return items;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public synchronized int get(int index) {
        if (index < 0 || items.size() <= index)
            return -1;
        else
            return items.get(index);
    }

    public synchronized void removeAt(int index) {
        // remove(int) removes by position, not by value. currentIndex is left unchanged, and a bad
        // index throws IndexOutOfBoundsException.
        items.remove(index);
    }

    public synchronized void setCurrentIndex(int index) {
        currentIndex = index;
    }
}
