/*
 * Sink that records an event given by name and a Bundle of parameters.
 */
package galvidor;

import android.os.Bundle;

public interface EventRecorder {
    void recordEvent(String name, Bundle bundle);
}
