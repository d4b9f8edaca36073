/*
 * Empty abstract base with no state; WebContentBridge extends it.
 */
package com.norronex.content;

public abstract class AbstractHost {

	public AbstractHost() {
	}

}
