/*
 * Stand-in (stubs/googlepeople): a People profile's birthday entry, a JSON map with its date.
 */
package com.google.api.services.people.v1.model;

import java.util.HashMap;

public class Birthday extends HashMap<String, Object> {
    public Date getDate() {
        return (Date) get("date");
    }
}
