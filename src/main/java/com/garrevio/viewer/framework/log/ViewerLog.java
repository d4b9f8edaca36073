package com.garrevio.viewer.framework.log;

/**
 * Logging switch of the comic engine; the host turns it off when the viewer starts.
 */
public class ViewerLog {
	public static boolean enabled = true;
}
