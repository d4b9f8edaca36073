/*
 * Keeps a bounded back/forward history of objects, where index marks the current entry and is -1
 * while empty. push discards entries after index and, once capacity (default 4) is reached, drops
 * the oldest entry while leaving index on the newest.
 */
package viewer;

import java.util.ArrayList;

public class HistoryStack {
    private int index = -1;
    private int capacity = 4;
    private ArrayList<Object> items = new ArrayList<Object>();

    /**
     * Returns false when it removed the oldest entry so push does not advance index: with capacity
     * 4 and [A,B,C,D] at index 3, pushing E gives [B,C,D,E] still at index 3.
     */
    private synchronized boolean trimOverflow() {
        boolean result = true;
        if (size() >= capacity) {
            items.remove(0);
            result = false;
        }
        return result;
    }

    private synchronized void removeForward() {
        if(size() != index +1) {
            for (int iloop = size() - 1; iloop >= (index + 1); iloop--)
                items.remove(iloop);
        }
    }

    public synchronized void push(Object item) {
        removeForward();
        if (trimOverflow())
            index++;

        items.add(item);
    }

    public synchronized boolean canGoBack() {
        return (index > 0);
    }

    public synchronized boolean canGoForward() {
        return (index < size() -1);
    }

    public synchronized int getIndex() {
        return index;
    }

    public synchronized Object get(int position) {
        if (position < 0 || position >= size())
            return null;
        return items.get(position);
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized void setIndex(int index) {
        this.index = index;
    }

    public synchronized void setCapacity(int capacity) {
        this.capacity = capacity;
    }
}
