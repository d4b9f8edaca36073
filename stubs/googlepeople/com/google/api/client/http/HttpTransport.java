/*
 * Stand-in (stubs/googlepeople): the Google People API client (google-api-client-android,
 * google-api-services-people) is not served here, and Google sign-in is not rebuilt. Only the members
 * GoogleSignInUtil calls; a People lookup always fails ("not signed in"), so the caller falls back to
 * the signed-in account data alone.
 */
package com.google.api.client.http;

/** The HTTP transport the People client would use; carries nothing here. */
public class HttpTransport {
}
