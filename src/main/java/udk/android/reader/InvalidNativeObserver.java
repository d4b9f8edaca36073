/*
 * Inherited call tracking still works, but the remaining-call report is always a fixed
 * invalid-state marker.
 */
package udk.android.reader;

public class InvalidNativeObserver extends NativeObserver {
    
    @Override
    public String describeRemainCall(long objectId) {
        return "!! INVALID OBSERVER STATE";
    }
    
}
