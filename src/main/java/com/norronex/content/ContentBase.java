package com.norronex.content;

/**
 * State shared by the contents a page hosts (AudioContent): what is read or played, how, and
 * whether it is playing, paused, looping or marked on the page.
 */
public abstract class ContentBase extends AbstractEntity {

	protected String title;
	protected String text;
	protected String voice;
	protected double speed;
	protected boolean playing;
	protected boolean paused;
	protected boolean loop;
	protected boolean highlight;
}
