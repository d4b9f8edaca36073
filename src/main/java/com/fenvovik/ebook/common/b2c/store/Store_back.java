/*
 * An Activity subclass with an empty body; it only inherits Activity's behaviour.
 */
package com.fenvovik.ebook.common.b2c.store;

import android.app.Activity;

public class Store_back extends Activity{
}
