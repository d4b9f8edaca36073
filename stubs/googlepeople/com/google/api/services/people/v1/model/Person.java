/*
 * Stand-in (stubs/googlepeople): the Google People API client (google-api-client-android,
 * google-api-services-people) is not served here, and Google sign-in is not rebuilt. Only the members
 * GoogleSignInUtil calls; a People lookup always fails ("not signed in"), so the caller falls back to
 * the signed-in account data alone.
 */
package com.google.api.services.people.v1.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A People profile: birthdays and genders, each entry a JSON map as the real model is. */
public class Person {
    private final List<Birthday> birthdays = new ArrayList<>();
    private final List<Map<String, Object>> genders = new ArrayList<>();

    public List<Birthday> getBirthdays() {
        return birthdays;
    }

    public List<Map<String, Object>> getGenders() {
        return genders;
    }
}
