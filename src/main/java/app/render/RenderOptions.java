/*
 * Holds one set of rendering flags and levels, starting from the defaults set in the constructor.
 * The quality, alpha and opacity setters check a range and, when it fails, return false and keep
 * the old value; the flag setters accept any value.
 */
package app.render;

/**
 * Scene rendering options/parameters
 */
public class RenderOptions {

    // Visibility
    private boolean visible;

    // Inversion flag
    private boolean invert;

    // Alpha value of a scene object (0.0 ~ 1.0)
    private float alpha;

    // Caching use flag
    private boolean cached;

    // Animation flag
    private boolean animated;

    // Current opacity of a scene object (0.0 ~ 1.0)
    private float opacity;

    // Rendering quality (0 ~ 4)
    private int quality;

    // Anti-alias flag
    private boolean antialias;

    /**
     * Constructs scene render options with default values
     */
    public RenderOptions() {
        // Defaults: visible, cached and animated on, inversion and anti-aliasing off, both alpha
        // and opacity fully opaque at 1.0, and quality at 4, the top of its range.
        antialias = false;
        visible = true;
        invert = false;
        alpha = 1.0f;
        quality = 4;
        cached = true;
        animated = true;
        opacity = 1.0f;
    }

    public int getQuality() {
        return quality;
    }

    public float getAlpha() {
        return alpha;
    }

    public boolean isAntialias() {
        return antialias;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isInvert() {
        return invert;
    }

    public boolean isAnimated() {
        return animated;
    }

    public float getOpacity() {
        return opacity;
    }

    public boolean isCached() {
        return cached;
    }

    /**
     * Accepts 0 through 4 inclusive; for example 5 or -1 returns false and leaves the current
     * quality unchanged.
     */
    public boolean setQuality(int quality) {
        if (quality < 0 || quality > 4) {
            return false;
        }
        this.quality = quality;
        return true;
    }

    public boolean setAlpha(float alpha) {
        if (alpha < 0 || alpha > 1.0f)
            return false;
        this.alpha = alpha;
        return true;
    }

    public void setAntialias(boolean antialias) {
        this.antialias = antialias;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setInvert(boolean invert) {
        this.invert = invert;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    /**
     * Same 0.0 to 1.0 check as setAlpha but on its own field, so changing opacity leaves alpha
     * alone; for example 1.2 returns false.
     */
    public boolean setOpacity(float opacity) {
        if (opacity < 0 || opacity > 1.0f)
            return false;
        this.opacity = opacity;
        return true;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }
}
