/*
 * A raw list whose set pads with nulls up to the index before assigning.
 */
package com.draledex.commonlib.database;

import java.util.ArrayList;

public class Parameters extends ArrayList {
	
	public Object set(int index, Object value) {
		int size = size();
		for (int i = size; i < index + 1; i++) {
			add(null);
		}
		return super.set(index, value);
	}

}
