/*
 * Contract for an indexed collection of renderers: lookup by position or identity, insertion with
 * a selection flag, selection changes, clearing and resetting.
 */
package app.spen;

import app.render.BaseRenderer;

public interface ObjectController {

    void clear();

    void reset();

    BaseRenderer getObjectAt(int index);

    int indexOf(BaseRenderer object);

    int lastIndexOf(BaseRenderer object);

    boolean contains(BaseRenderer object);

    BaseRenderer addObject(BaseRenderer object, boolean selected);

    void setSelected(BaseRenderer object, boolean selected);
}
