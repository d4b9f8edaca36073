package app.render;

/**
 * Scene rendering information holder
 */
public class SettingsHolder {

    public RenderOptions renderOptions;

    public TextStyle textStyle;

    /**
     * Constructs scene render info object
     */
    public SettingsHolder() {
        // Both parts start non-null with their defaults; the public fields may later be replaced,
        // including with null.
        renderOptions = new RenderOptions();
        textStyle = new TextStyle();
    }

}
