/*
 * Holds one static raw Vector, which stays null until some code assigns it.
 */
package com.fenvovik.ebook.common.b2c.model;

import java.util.Vector;

public class SharedList {
	public static Vector items;

}
