/*
 * Callback that takes an event by name, with its parameters in a Bundle.
 */
package galvidor;

import android.os.Bundle;

public interface EventReceiver {
    void onEvent(String name, Bundle bundle);
}
