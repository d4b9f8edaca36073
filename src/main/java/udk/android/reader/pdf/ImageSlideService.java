/*
 * Loads an animation as a list of bitmap frames, from an animated GIF or from a ZIP of PNG and JPG
 * images with an optional animation.xml, and starts playing it. Every open call first runs close,
 * which recycles the old bitmaps and empties frames and pendingFrames, then fills frames, sets
 * repeatCount, and when AssignChecker.isAssigned accepts frames calls startPlayback from frame 0.
 * startPlayback clears paused and hands the service itself to a Base64Util2 run on a new thread,
 * so that thread shares every field with callers; the two lists are guarded by locking on
 * themselves. pause sets paused and drops pending frames; resume starts playback again from
 * currentIndex.
 */
package udk.android.reader.pdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.w3c.dom.Element;

import udk.android.util.AssignChecker;
import udk.android.util.CloseUtil;
import udk.android.util.IOUtil;
import udk.android.util.LogUtil;
import udk.android.util.StateObject;
import udk.android.util.xml.DOMContext;
import udk.android.widget.media.imageslide.GifDecoder;

public class ImageSlideService
{
	/**
	 * Set by pause and cleared by startPlayback; resume does nothing unless it is set.
	 */
	boolean paused = false;

	/**
	 * Set only by stop; no code here resets it.
	 */
	boolean stopped = false;

	/**
	 * True when the repeat count in effect is 0, the endless case.
	 */
	boolean loopForever;

	int repeatCount;

	/**
	 * -1 after construction and close; getCurrentBitmap treats any out-of-range value as nothing
	 * to show.
	 */
	int currentIndex;

	OnPlayStateChangeListener stateListener;

	/**
	 * True only for ControlType.Slide; playback is asked to wait for repeating frames only when
	 * this is false.
	 */
	private boolean slideMode;

	public static enum ControlType
	{
		None, Slide, Toggle
	};

	/**
	 * Holds Frame objects; every access here except isOpened locks on the list itself.
	 */
	ArrayList frames = new ArrayList();

	/**
	 * Emptied by close and pause.
	 */
	ArrayList pendingFrames = new ArrayList();
	StateObject<ImageSlideTransitionEx> transitionState = new StateObject<ImageSlideTransitionEx>(
			null);

	public ImageSlideService(ControlType controlType)
	{
		slideMode = controlType == ControlType.Slide;
		currentIndex = -1;
	}

	public void close()
	{
		synchronized (frames)
		{
			currentIndex = -1;
			if (frames.size() > 0)
			{
				// Bitmaps are recycled before the list is cleared so their pixel memory is
				// released at once rather than on collection.
				for (Object o : frames)
				{
					if (((Frame) o).image != null)
					{
						((Frame) o).image.recycle();
					}
				}
			}
			frames.clear();

		}
		// The first lock is released before this one is taken, so close never holds both.
		synchronized (pendingFrames)
		{
			pendingFrames.clear();
		}

	}

	public Bitmap getCurrentBitmap()
	{
		synchronized (frames)
		{
			// Example: with 3 frames, an index of 3 or -1 returns null.
			if (AssignChecker.isEmpty(frames) || currentIndex < 0
					|| currentIndex > frames.size() - 1)
			{
				return null;
			}
			return ((Frame) frames.get(currentIndex)).image;
		}
	}

	public int getFrameDuration(int index)
	{
		synchronized (frames)
		{
			// Only the empty case is guarded; index must lie in 0 to size-1.
			if (AssignChecker.isEmpty(frames))
				return -1;
			return ((Frame) frames.get(index)).duration;
		}
	}

	public int getFrameTotalCount()
	{
		synchronized (frames)
		{
			if (AssignChecker.isEmpty(frames))
				return 0;
			if (frames.isEmpty())
				return 0;
			return frames.size();
		}
	}

	public int getRepeatCount()
	{
		return repeatCount;
	}

	public boolean isOpened()
	{
		return frames != null && frames.size() > 0 && currentIndex > -1;

	}

	public boolean isPaused()
	{
		return paused;
	}

	public boolean openAnimatedGif(InputStream is)
	{
		return openAnimatedGif(is, false);
	}

	public boolean openAnimatedGif(InputStream is, int repeatCount)
	{

		// The old animation is dropped before decoding, so a failed decode leaves nothing loaded.
		close();

		int duration = 100;

		GifDecoder decoder = new GifDecoder();
		int gifStatus = decoder.read(is);
		// Frames are added only when the decoder reports status 0.
		if (gifStatus == 0)
		{
			int frameCount = decoder.getFrameCount();
			// This overwrites the parameter, so after a successful decode the GIF's own loop count
			// decides looping and the argument only counts when decoding fails.
			repeatCount = decoder.getLoopCount();

			for (int i = 0; i < frameCount; i++)
			{
				Frame frame = new Frame();
				frame.duration = decoder.getDelay(i);
				// Too-short delays are raised to the default, e.g. a delay of 5 becomes 100.
				if (frame.duration < 10)
				{
					frame.duration = duration;
				}
				frame.image = decoder.getFrame(i);
				synchronized (frames)
				{
					frames.add(frame);
				}
			}
		}
		// a repeat count of 0 means endless looping
		loopForever = repeatCount == 0;
		this.repeatCount = repeatCount;
		if (AssignChecker.isAssigned(frames))
		{
			startPlayback(this, 0, !this.slideMode);
			return true;
		}

		return false;
	}

	public boolean openAnimatedGif(InputStream is, boolean repeat)
	{
		// true maps to 0, the endless count; false to 1.
		return openAnimatedGif(is, repeat == true ? 0 : 1);
	}

	public boolean openZip(InputStream is)
	{
		// A count of 0 loops forever unless animation.xml sets REPEAT_COUNT.
		return openZip(is, 0);
	}

	public boolean openZip(InputStream is, int repeatCount)
	{
		close();

		ZipInputStream zis = null;
		try
		{
			DOMContext xml = null;
			HashMap bitmapMap = new HashMap();
			ArrayList entryNameList = new ArrayList();

			int waitTime = 100;

			zis = new ZipInputStream(is);
			for (;;)
			{
				ZipEntry zipEntry = zis.getNextEntry();
				if (zipEntry == null)
				{
					break;
				}
				if (zipEntry.isDirectory())
				{
					continue;
				}

				String entryName = zipEntry.getName();

				// The suffix check ignores case, so "A.JPG" counts while "a.jpeg" does not.
				if (entryName.toLowerCase().endsWith("png")
						|| entryName.toLowerCase().endsWith("jpg"))
				{
					Bitmap bitmap = null;
					try
					{
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						IOUtil.streamBytes(zis, bos);
						bos.flush();
						byte[] bytes = bos.toByteArray();
						bos.close();
						bitmap = BitmapFactory.decodeByteArray(bytes, 0,
								bytes.length);
					}
					catch (Exception e)
					{
						LogUtil.e(e);
					}
					// Entries that fail to decode are skipped.
					if (bitmap == null)
					{
						continue;
					}
					entryNameList.add(entryName);
					bitmapMap.put(entryName, bitmap);
				}
				else if ("animation.xml".equals(entryName))
				{
					try
					{
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						IOUtil.streamBytes(zis, bos);
						bos.flush();
						byte[] bytes = bos.toByteArray();
						bos.close();
						xml = new DOMContext(bytes, false);
					}
					catch (Exception e)
					{
						LogUtil.e(e);
					}
				}
			}

			// Without animation.xml, frames follow ZIP entry order with a duration of 100 each and
			// transition 0.
			if (xml == null)
			{
				this.repeatCount = repeatCount;
				for (Iterator it = entryNameList.iterator(); it.hasNext();)
				{
					String entryName = (String) it.next();
					Bitmap bitmap = (Bitmap) bitmapMap.get(entryName);
					if (bitmap == null)
					{
						continue;
					}
					Frame frame = new Frame();
					frame.image = bitmap;
					frame.duration = waitTime;
					frame.transition = 0;
					synchronized (frames)
					{
						frames.add(frame);
					}
				}

			}
			else
			{
				try
				{
					// A missing or non-numeric value keeps the earlier one; the same holds for the
					// delay and transition below.
					repeatCount = Integer.parseInt(xml
							.getTextValueOfFirstChildElementByTagName(
									xml.getDocumentElement(), "REPEAT_COUNT"));
				}
				catch (Exception e)
				{
				}

				this.repeatCount = repeatCount;

				try
				{
					waitTime = Integer
							.parseInt(xml.getTextValueOfFirstChildElementByTagName(
									xml.getDocumentElement(), "DEFAULT_DELAY"));
				}
				catch (Exception e)
				{
				}

				int defaultTransition = 0;
				try
				{
					defaultTransition = Integer
							.parseInt(xml.getTextValueOfFirstChildElementByTagName(
									xml.getDocumentElement(),
									"DEFAULT_TRANSITION"));
				}
				catch (Exception e)
				{
				}

				// Only the first FRAME_LIST is read and its FRAME order sets the sequence; without
				// one the index access throws, is logged below, and no frames are added.
				Element[] animationXmlElemArray = xml.getChildElementsByTagName(
						xml.getElementsByTagNameFromRootElement("FRAME_LIST")[0],
						"FRAME");
				for (Element frameElem : animationXmlElemArray)
				{
					String filename = frameElem.getAttribute("filename");

					int transition = defaultTransition;
					try
					{
						String transitionString = frameElem
								.getAttribute("transition");
						if (AssignChecker.isAssigned(transitionString))
						{
							transition = Integer.parseInt(transitionString);
						}
					}
					catch (Exception e)
					{
					}

					// filename must equal a decoded entry's full name; unmatched names are
					// skipped, and one image may be listed more than once.
					Bitmap bitmap = (Bitmap) bitmapMap.get(filename);
					if (bitmap == null)
					{
						continue;
					}
					Frame frame = new Frame();
					frame.image = bitmap;
					frame.duration = waitTime;
					frame.transition = transition;

					try
					{
						// Example: DEFAULT_DELAY 200 and delay="50" give 50; a frame with no
						// usable delay keeps 200.
						frame.duration = Integer.parseInt(frameElem
								.getAttribute("delay"));
					}
					catch (Exception e)
					{
					}

					synchronized (frames)
					{
						frames.add(frame);
					}
				}

			}

			

		}
		catch (Exception e)
		{
			LogUtil.e(e);
		}
		finally
		{
			CloseUtil.close(zis);
		}

		// Uses the field set in either branch, not the argument, so an exception before either
		// branch leaves the previous value in force.
		loopForever = this.repeatCount == 0;

		if (AssignChecker.isAssigned(frames))
		{
			startPlayback(this, 0, !this.slideMode);
			return true;
		}

		return false;
	}

	/**
	 * Every non-directory entry is tried as an image in ZIP order, each with duration 100 and
	 * transition 0; repeatCount and loopForever keep the values they had.
	 */
	@Deprecated
	public boolean openZipLegacy(InputStream is)
	{

		close();

		int waitTime = 100;

		ZipInputStream zis = null;
		try
		{

			zis = new ZipInputStream(is);
			for (;;)
			{

				ZipEntry zipEntry = zis.getNextEntry();
				if (zipEntry == null)
				{
					break;
				}
				if (zipEntry.isDirectory())
				{
					continue;
				}

				Bitmap bitmap = null;
				try
				{
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					IOUtil.streamBytes(zis, bos);
					bos.flush();
					byte[] bytes = bos.toByteArray();
					bos.close();
					bitmap = BitmapFactory.decodeByteArray(bytes, 0,
							bytes.length);
				}
				catch (Exception e)
				{
					LogUtil.e(e);
				}
				if (bitmap == null)
				{
					continue;
				}
				Frame frame = new Frame();
				frame.image = bitmap;
				frame.duration = waitTime;
				frame.transition = 0;
				synchronized (frames)
				{
					frames.add(frame);
				}
			}

		}
		catch (Exception e)
		{
			LogUtil.e(e);
		}
		finally
		{
			CloseUtil.close(zis);
		}

		if (AssignChecker.isAssigned(frames))
		{
			startPlayback(this, 0, !this.slideMode);
			return true;
		}

		return false;
	}

	public void pause()
	{
		paused = true;
		// Only the flag and the queue change here; the playback thread is not touched directly.
		synchronized (pendingFrames)
		{
			pendingFrames.clear();
		}
	}

	public void resume()
	{
		if (!paused)
		{
			return;
		}
		// Restarts at currentIndex rather than frame 0, and only when something is loaded.
		if (isOpened())
		{
			startPlayback(this, currentIndex, !this.slideMode);
		}
	}

	public void setOnPlayStateChangeListener(OnPlayStateChangeListener listener)
	{
		stateListener = listener;
	}

	public void stop()
	{
		// The flag is set before close empties the lists.
		stopped = true;
		close();
	}

	static void startPlayback(ImageSlideService slideService, int index,
			boolean waitForRepeatingFrames)
	{
		// Cleared first so paused is already false when the new thread starts; each call starts
		// its own thread.
		slideService.paused = false;
		Base64Util2 thread = new Base64Util2(slideService, index,
				waitForRepeatingFrames);
		new Thread(thread).start();
	}

	/**
	 * One image with its duration and a transition code; the ZIP paths default the transition to
	 * 0.
	 */
	public static class Frame
	{
		public Bitmap image;
		public int duration;
		public int transition;
	}

	/**
	 * Callback for the end of repeats, receiving a stopped flag; the service keeps it in
	 * stateListener.
	 */
	public static abstract interface OnPlayStateChangeListener
	{
		public abstract void onRepeatEnd(boolean stopped);
	}
}
