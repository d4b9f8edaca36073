/*
 * Empty abstract base with only a no-argument constructor and no state.
 */
package com.norronex.content;

public abstract class AbstractEntity {

	public AbstractEntity() {
	}
}
