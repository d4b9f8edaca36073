/*
 * Gives size and index access to an ArrayList; the list-taking constructor keeps the given list,
 * not a copy, so outside changes show through.
 */
package com.norronex.epub.parser.common;

import java.util.ArrayList;

public class IndexedList<T> {

    private ArrayList<T> items;

    public IndexedList() {
        this.items = new ArrayList<T>();
    }

    public IndexedList(ArrayList<T> items) {
        this.items = items;
    }

    public int size() {
        return this.items.size();
    }

    public T get(int index) {
        return this.items.get(index);
    }
}
