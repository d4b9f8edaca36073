/*
 * Stand-in (stubs/googlepeople): the Google People API client (google-api-client-android,
 * google-api-services-people) is not served here, and Google sign-in is not rebuilt. Only the members
 * GoogleSignInUtil calls; a People lookup always fails ("not signed in"), so the caller falls back to
 * the signed-in account data alone.
 */
package com.google.api.services.people.v1;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.people.v1.model.Person;

import java.io.IOException;

public class PeopleService {
    private final GoogleAccountCredential credential;

    private PeopleService(GoogleAccountCredential credential) {
        this.credential = credential;
    }

    public People people() {
        return new People();
    }

    public static class Builder {
        private final GoogleAccountCredential credential;

        public Builder(HttpTransport transport, GsonFactory jsonFactory, GoogleAccountCredential credential) {
            this.credential = credential;
        }

        public Builder setApplicationName(String applicationName) {
            return this;
        }

        public PeopleService build() {
            return new PeopleService(credential);
        }
    }

    public class People {
        public Get get(String resourceName) {
            return new Get(resourceName);
        }

        public class Get {
            private final String resourceName;

            Get(String resourceName) {
                this.resourceName = resourceName;
            }

            public Get setPersonFields(String personFields) {
                return this;
            }

            /** No People service can be reached: the account is not signed in to it. */
            public Person execute() throws IOException {
                String account = credential.getSelectedAccount() != null ? credential.getSelectedAccount().name : null;
                throw new IOException("People API not available: " + resourceName + " of " + account + " is not signed in");
            }
        }
    }
}
