package graphics.color;

import android.graphics.Insets;
import android.graphics.Rect;

/**
 * Top, bottom, left, right edge insets.
 *
 */
public final class EdgeInsets {

    /**
     * Empty insets. {@code EdgeInsets.of(0, 0, 0, 0)} 의 return 객체
     */
    public static final EdgeInsets NONE = new EdgeInsets(0, 0, 0, 0);

    /**
     * The fields are final, so sharing NONE among callers cannot leak changes.
     */
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    /**
     * Hidden constructor.
     *
     * @param left   left edge inset
     * @param top    top edge inset
     * @param right  right edge inset
     * @param bottom bottom edge inset
     */
    private EdgeInsets(int left,
                       int top,
                       int right,
                       int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Get the closest union of two EdgeInsets. The component-wise maximum of both insets.
     *
     * @param a The first insets.
     * @param b The second insets.
     * @return Other instance.
     */
    public static EdgeInsets union(EdgeInsets a, EdgeInsets b) {
        // The maximum is taken per side. (0,24,0,0) and (0,0,0,48) give (0,24,0,48). No side is
        // clamped, so negative values pass through.
        return EdgeInsets.of(
                Math.max(a.left, b.left),
                Math.max(a.top, b.top),
                Math.max(a.right, b.right),
                Math.max(a.bottom, b.bottom)
        );
    }

    /**
     * Create EdgeInsets from left, top, right and bottom edge widths.
     *
     * @param left   left edge inset
     * @param top    top edge inset
     * @param right  right edge inset
     * @param bottom bottom edge inset
     * @return EdgeInsets instance.
     */
    public static EdgeInsets of(int left, int top, int right, int bottom) {
        // Every all-zero request returns the shared NONE. Compare with equals, not identity, for
        // other values.
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            return NONE;
        }
        return new EdgeInsets(left, top, right, bottom);
    }

    /**
     * Create from Rect other instance.
     *
     * @param rect The rect instance.
     * @return Other instance.
     */
    public static EdgeInsets fromRect(Rect rect) {
        // The Rect fields are taken as edge widths, not coordinates. rect.right becomes the right
        // inset as is.
        return EdgeInsets.of(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Create from other Insets instance.
     *
     * @param insets The Insets instance.
     * @return EdgeInsets instance.
     */
    public static EdgeInsets fromInsets(Insets insets) {
        // android.graphics.Insets exists only from API level 29, so this method and toInsets need
        // that level.
        return EdgeInsets.of(insets.left, insets.top, insets.right, insets.bottom);
    }

    /**
     * 현재 객체를 {@link Insets}로 반환한다.
     *
     * @return Insets instance.
     */
    public Insets toInsets() {
        return Insets.of(left, top, right, bottom);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The class is final, so comparing getClass() matches an instanceof check.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EdgeInsets other = (EdgeInsets) o;
        return bottom == other.bottom
                && left == other.left
                && right == other.right
                && top == other.top;
    }

    @Override
    public int hashCode() {
        // The hash combines the same four fields that equals compares, so equal insets hash alike.
        int result = left;
        result = 31 * result + top;
        result = 31 * result + right;
        result = 31 * result + bottom;
        return result;
    }

    @Override
    public String toString() {
        return "Insets{" +
                "left=" + left +
                ", top=" + top +
                ", right=" + right +
                ", bottom=" + bottom +
                '}';
    }

}
