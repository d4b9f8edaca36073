/*
 * Stand-in (stubs/googlepeople): the Google People API client (google-api-client-android,
 * google-api-services-people) is not served here, and Google sign-in is not rebuilt. Only the members
 * GoogleSignInUtil calls; a People lookup always fails ("not signed in"), so the caller falls back to
 * the signed-in account data alone.
 */
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import java.util.Collection;

/** OAuth2 credential for an account and scopes; no token can be had here. */
public class GoogleAccountCredential {
    private final Collection<String> scopes;
    private Account selectedAccount;

    private GoogleAccountCredential(Collection<String> scopes) {
        this.scopes = scopes;
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential(scopes);
    }

    public GoogleAccountCredential setSelectedAccount(Account account) {
        this.selectedAccount = account;
        return this;
    }

    public Account getSelectedAccount() {
        return selectedAccount;
    }
}
