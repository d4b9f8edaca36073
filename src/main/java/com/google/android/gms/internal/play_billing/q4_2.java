/*
 * A two-way cursor over a fixed-size range; subclasses supply the element at each index through
 * a(int). The cursor b sits between elements. next reads index b and then advances, while previous
 * steps back first and then reads. So calling next and then previous returns the same element.
 */
package com.google.android.gms.internal.play_billing;

import java.util.NoSuchElementException;

/* List iterator over the indices 0 to a, starting at b. */
abstract class q4_2 extends c_2 {
    private int b;
    private final int a;

    protected abstract Object a(int index);

    protected q4_2(int size, int position) {
        o4_2.b(position, size, "index");
        this.a = size;
        this.b = position;
    }

    @Override
    public final boolean hasNext() {
        return this.b < this.a;
    }

    @Override
    public final boolean hasPrevious() {
        return this.b > 0;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        int i = this.b;
        this.b = i + 1;
        return a(i);
    }

    @Override
    public final int nextIndex() {
        return this.b;
    }

    @Override
    public final Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        int i = this.b - 1;
        this.b = i;
        return a(i);
    }

    @Override
    public final int previousIndex() {
        return this.b - 1;
    }
}
