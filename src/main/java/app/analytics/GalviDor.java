/*
 * Holds one delegate fixed at construction and forwards every call to it unchanged. The only added
 * input is the literal true that setUserProperty passes as a fourth argument.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.u2_2;
import com.google.android.gms.measurement.internal.d6_2;

/**
 * 측정 클라이언트로 호출을 그대로 위임하는 래퍼 클래스
 */
public class GalviDor {

    private final u2_2 delegate;

    /**
     * Adds no members of its own, so any listener typed against this wrapper can be handed
     * straight to registerListener.
     */
    public interface EventListener extends d6_2 {
    }

    public GalviDor(u2_2 delegate) {
        this.delegate = delegate;
    }

    public void logEvent(String category, String action, Bundle extras) {
        delegate.H(category, action, extras);
    }

    public void registerListener(EventListener listener) {
        delegate.b(listener);
    }

    public void setUserProperty(String name, String value, Object extras) {
        // Callers cannot choose the fourth argument here; it is always true.
        delegate.f(name, value, extras, true);
    }

    public final void setDataCollectionEnabled(boolean enabled) {
        delegate.e(enabled);
    }

}
