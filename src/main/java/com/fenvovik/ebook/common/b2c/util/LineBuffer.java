/*
 * Collects lines of text in a StringBuilder, putting a newline between appended pieces but never
 * before the first one.
 */
package com.fenvovik.ebook.common.b2c.util;

public class LineBuffer {

    private StringBuilder buffer;

    public LineBuffer() {
        this.buffer = new StringBuilder();
    }

    private void appendNewlineIfNotEmpty() {
        if (this.buffer.length() > 0) {
            this.buffer.append("\n");
        }
    }

    /**
     * Calling append("a") and then append("b") yields "a\nb". appendNewline adds a break even when
     * the buffer is empty.
     */
    public void append(String text) {
        appendNewlineIfNotEmpty();

        this.buffer.append(text);
    }

    public void delete(int i, int j) {
        this.buffer.delete(i, j);
    }

    public int length() {

        return buffer.length();
    }

    public void appendNewline() {

        this.buffer.append("\n");
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
