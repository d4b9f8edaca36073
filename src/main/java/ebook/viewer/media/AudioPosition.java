package ebook.viewer.media;

/**
 * One &lt;audio&gt; element of the shown EPUB chapter, as the viewer container reports it
 * (ViewerContainer.OnAudioListener.finishAudioList): its element id, the audio file, the book's
 * autoplay/loop attributes and the playing state the container keeps for it (loop as the reader
 * set it, resume position and duration in seconds).
 */
public class AudioPosition {

	private final String id;
	/** Absolute path of the audio file. */
	public String src;
	private final boolean autoPlay;
	/** The book loops this audio itself; the reader can't turn repeat off. */
	private final boolean repeatLocked;
	private boolean loop;
	/** Where playing resumes, in seconds. */
	public double position;
	private double duration;

	public AudioPosition(String id, String src, boolean autoPlay, boolean loop) {
		this.id = id;
		this.src = src;
		this.autoPlay = autoPlay;
		this.repeatLocked = loop;
		this.loop = loop;
	}

	public String getId() {
		return id;
	}

	public boolean isAutoPlay() {
		return autoPlay;
	}

	public boolean isRepeatLocked() {
		return repeatLocked;
	}

	public boolean isLoop() {
		return loop;
	}

	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	/** Length in seconds, known once the audio was opened (0 before). */
	public double getDuration() {
		return duration;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	@Override
	public String toString() {
		return id + "=" + src;
	}
}
