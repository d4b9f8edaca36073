/*
 * EventRecorder that drops each event and only writes a debug log line saying analytics is absent.
 */
package galvidor;

import android.os.Bundle;

import logging.CrashlyticsLogger;

public class NoopEventLogger implements EventRecorder {
    @Override
    public void recordEvent(String str, Bundle bundle) {
        CrashlyticsLogger.getLogger().debug("Skipping logging Crashlytics event to Firebase, no Firebase Analytics");
    }
}
