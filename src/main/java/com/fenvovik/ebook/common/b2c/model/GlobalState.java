/*
 * Holds static state shared by the whole process: a raw pending list and a sync time that starts
 * at -1.
 */
package com.fenvovik.ebook.common.b2c.model;

import java.util.Vector;

public class GlobalState {
    public static Vector pendingList = new Vector();
    public static long lastSyncTime = -1;
}
