/*
 * Turns each received analytics event into a JSON text breadcrumb and hands it to the listener set
 * through setBreadcrumbListener; events that arrive while no listener is set are dropped.
 */
package galvidor;

import android.os.Bundle;

import breadcrumbs.BreadcrumbListener;
import breadcrumbs.BreadcrumbPublisher;
import logging.CrashlyticsLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class BreadcrumbEventReceiver implements EventReceiver, BreadcrumbPublisher {
    private BreadcrumbListener listener;

    /**
     * Builds an object with "name" and a "parameters" object holding one entry per Bundle key; a
     * value JSONObject rejects, such as a non-finite number, raises JSONException to the caller.
     */
    private static String serializeEvent(String str, Bundle bundle) throws JSONException {
        JSONObject event = new JSONObject();
        JSONObject parameters = new JSONObject();
        for (String key : bundle.keySet()) {
            parameters.put(key, bundle.get(key));
        }
        event.put("name", str);
        event.put("parameters", parameters);
        return event.toString();
    }

    @Override
    public void setBreadcrumbListener(BreadcrumbListener breadcrumbListener) {
        this.listener = breadcrumbListener;
        CrashlyticsLogger.getLogger().debug("Registered Firebase Analytics event receiver for breadcrumbs");
    }

    @Override
    public void onEvent(String str, Bundle bundle) {
        // Reads the field once into a local, so the null check and the call use the same listener.
        BreadcrumbListener breadcrumbListener = this.listener;
        if (breadcrumbListener != null) {
            try {
                // Analytics events are passed on as breadcrumbs with the "$A$:" prefix.
                breadcrumbListener.onBreadcrumb("$A$:" + serializeEvent(str, bundle));
            } catch (JSONException unused) {
                CrashlyticsLogger.getLogger().warn("Unable to serialize Firebase Analytics event to breadcrumb.");
            }
        }
    }
}
