/*
 * Calls static methods of android.view.PointerIcon through reflection from one shared instance, so
 * callers need no compile-time reference to them. The class is looked up on the first call to any
 * method, and each Method object on its own first use, then kept in the fields below. Every
 * reflection failure comes out as one of the declared checked exceptions. Because loaded is set
 * only after Class.forName returns, a missing class is looked up again on the next call.
 */
package hovericon;

import android.graphics.drawable.Drawable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PointerIconHelper {

    private static PointerIconHelper instance = null;
    public static PointerIconHelper getInstance() {
        if (instance == null)
            instance = new PointerIconHelper();
        return instance;
    }

    private boolean loaded = false;
    private Class pointerIconClass;
    private Method setIconMethod;
    private Method resetIconMethod;
    private Method removeIconMethod;

    public int setHoveringIcon(int viewId, Drawable icon) throws ClassNotFoundException, IllegalAccessException,
                                        NoSuchMethodException, InvocationTargetException {
        if (!loaded) {
            pointerIconClass = Class.forName("android.view.PointerIcon");
            loaded = true;
        }
        if (setIconMethod == null) {
            setIconMethod = pointerIconClass.getMethod("setHoveringSpenIcon", int.class, Drawable.class);
        }

        // A null receiver invokes the static method; its result is cast to Integer and unboxed.
        return (Integer) setIconMethod.invoke(null, viewId, icon);
    }

    public void resetHoveringIcon(int viewId) throws ClassNotFoundException, IllegalAccessException,
                                        NoSuchMethodException, InvocationTargetException {
        if (!loaded) {
            pointerIconClass = Class.forName("android.view.PointerIcon");
            loaded = true;
        }
        if (resetIconMethod == null) {
            // The int overload of the same method name, which is called below with -1 in place of
            // a Drawable.
            resetIconMethod = pointerIconClass.getMethod("setHoveringSpenIcon", int.class, int.class);
        }
        resetIconMethod.invoke(null, viewId, -1);
    }

    public void removeCustomIcon(int viewId) throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        if (!loaded) {
            pointerIconClass = Class.forName("android.view.PointerIcon");
            loaded = true;
        }
        if (removeIconMethod == null) {
            removeIconMethod = pointerIconClass.getMethod("removeHoveringSpenCustomIcon", int.class);
        }
        removeIconMethod.invoke(null, viewId);
    }
}
