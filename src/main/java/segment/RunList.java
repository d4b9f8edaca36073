/*
 * Collects Run records in insertion order. Each Run holds a name, position, advance, size and
 * flags. The backing list is created lazily on the first addRun, so until then getCount reports
 * zero and getRuns returns null. Scale, height and width are not part of construction and are set
 * afterwards through setters.
 */
package segment;

import java.util.ArrayList;

public class RunList {

    /**
     * Stays null until the first addRun call.
     */
    private ArrayList<Run> runs;

    public void addRun(String name, int x, int y, int advance, int size, int flags) {
        if (runs == null) {
            runs = new ArrayList<>();
        }
        runs.add(new Run(name, x, y, advance, size, flags));
    }

    public int getCount() {
        // Guards against the lazily created list still being null.
        return runs == null ? 0 : runs.size();
    }

    /**
     * Hands out the live list itself, so caller changes affect this RunList; it returns null if
     * nothing was added.
     */
    public ArrayList<Run> getRuns() {
        return runs;
    }

    /**
     * As a non-static inner class, each Run needs an enclosing RunList instance to be constructed.
     */
    public class Run {

        private String name;
        private int x;
        private int y;
        private int advance;
        private int size;
        private int flags;
        private float scale;
        private int height;
        private int width;

        public Run(String name, int x, int y, int advance, int size, int flags) {
            this.name = name;
            this.x = x;
            this.y = y;
            this.advance = advance;
            this.size = size;
            this.flags = flags;
        }

        public String getName() {
            return name;
        }

        public int getY() {
            return y;
        }

        public int getX() {
            return x;
        }

        public int getSize() {
            return size;
        }

        public int getAdvance() {
            return advance;
        }

        /**
         * Returns 0 until setHeight is called; getWidth behaves the same way.
         */
        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public int getFlags() {
            return flags;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setWidth(int width) {
            this.width = width;
        }

    }

}
