/*
 * Contract for two asynchronous lookups: an f_2 result that takes a boolean flag, and a String.
 */
package app.installations;

import com.google.firebase.installations.f_2;

import tasks.Task;

public interface InstallationsApi {

    Task<f_2> getToken(boolean forceRefresh);

    Task<String> getId();

}
