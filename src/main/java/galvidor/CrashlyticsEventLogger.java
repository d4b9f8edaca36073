/*
 * Records events by forwarding each name and bundle unchanged to AnalyticsClient.logEvent, with
 * "clx" as the fixed first argument.
 */
package galvidor;

import android.os.Bundle;

import analytics.AnalyticsClient;

public class CrashlyticsEventLogger implements EventRecorder {
    private final AnalyticsClient analytics;

    public CrashlyticsEventLogger(AnalyticsClient analyticsClient) {
        this.analytics = analyticsClient;
    }

    @Override
    public void recordEvent(String str, Bundle bundle) {
        this.analytics.logEvent("clx", str, bundle);
    }
}
