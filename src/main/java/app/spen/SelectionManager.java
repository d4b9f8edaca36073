/*
 * Extends ObjectController with bulk queries over LinkedList collections of renderers, filtering
 * and counting by selection state, swap checks, listener registration and editing state. It adds
 * an addObject overload without a selection flag and a getObjectAt overload with one. It
 * redeclares indexOf and clear with the parent's signatures.
 */
package app.spen;

import app.info.ObjectInfo;
import app.render.BaseRenderer;

import com.samsung.spen.a.e.e_2;

import java.util.LinkedList;

public interface SelectionManager extends ObjectController {

    void addObject(BaseRenderer baseRenderer);

    int indexOfAll(LinkedList<BaseRenderer> list);

    boolean containsAll(LinkedList<BaseRenderer> list);

    BaseRenderer findObject(boolean includeNull);

    BaseRenderer findObjectAt(int index, boolean excludeSelected, boolean invalidateCache);

    LinkedList<BaseRenderer> getSelectedObjects(boolean excludeSelected);

    LinkedList<BaseRenderer> getObjects();

    LinkedList<BaseRenderer> getObjectsOf(boolean selected);

    boolean canSwap(BaseRenderer first, BaseRenderer second);

    void unselectAll();

    int countObjects(boolean selected);

    BaseRenderer getObjectAt(int index, boolean selected);

    boolean isNotified(boolean notify);

    void setListener(ObjectInfo eventInfo);

    void flush();

    boolean isEmpty();

    /**
     * Takes an e_2 listener, and EmptyEventListener in this package implements that type.
     */
    void setEventListener(e_2 eventListener);

    void setObjects(LinkedList<BaseRenderer> objects);

    boolean isEnabled(boolean excludeSelected);

    @Override
    int indexOf(BaseRenderer object);

    boolean isEditing();

    int getCount();

    int getIndex();

    @Override
    void clear();
}
