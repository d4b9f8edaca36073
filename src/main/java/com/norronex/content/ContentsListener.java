package com.norronex.content;

import java.util.ArrayList;

/**
 * Single-method listener that receives loaded contents as a list of strings.
 */
public interface ContentsListener {
	public void onContentsLoaded(ArrayList<String> contents);
}
