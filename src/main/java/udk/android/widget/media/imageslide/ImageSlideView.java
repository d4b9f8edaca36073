/*
 * Shows a sequence of bitmap frames, read from an animated GIF or from a zip of images, scaled to
 * fit and centred in the view. Both open methods first close the old content, then fill the frames
 * list and call showFrame at index 0. Outside slide mode, showFrame starts a daemon thread that
 * sleeps for the frame's delay and then calls showFrame for the next index, wrapping to 0. The
 * frames and threads lists serve as locks shared by the UI and playback threads. A playback thread
 * keeps going only while it is still listed in threads, so close stops playback by clearing that
 * list.
 */
package udk.android.widget.media.imageslide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import udk.android.util.AssignChecker;
import udk.android.util.CloseUtil;
import udk.android.util.DrawUtil;
import udk.android.util.IOUtil;
import udk.android.util.LogUtil;
import udk.android.util.ThreadUtil;

/**
 * <p>이미지를 재생해주는 View를 제공합니다.</p>
 * <p>파일 형식으로는 zip, animatedGif 등을 지원합니다.</p>
 */
public class ImageSlideView extends View {

	public ImageSlideView(Context context, ControlType controlType) {
		super(context);
		
		// Only Slide sets this; None and Toggle both start auto-play when content opens.
		slideMode = controlType == ControlType.Slide;
		
		this.setOnClickListener(new OnClickListener() {
			@Override
			public final void onClick(View v) {
				if (currentIndex < 0) return; // 이미 닫힌 경우 return. 
				
				int nextIndex = currentIndex + 1;
				// Wraps around, e.g. with 3 frames, index 2 goes back to 0.
				if (nextIndex > frames.size() - 1) nextIndex = 0;
				
				if (slideMode) {
					// !slideMode is false here, so a click only steps one frame and starts no
					// thread.
					showFrame(nextIndex, !slideMode);
				} else {
					if (controlType == ControlType.Toggle) {
						synchronized (threads) {
							// Clearing the list stops playback, since a thread advances only while
							// it is still in threads; otherwise playback restarts from the next
							// frame.
							if (AssignChecker.isAssigned(threads)) threads.clear();
							else showFrame(nextIndex, true);
						}
					}
				}
			}
		});
	}
	
	public enum ControlType {
		/**
		 * <p>감지하지 않습니다.</p>
		 */
		None, 
		/**
		 * <p>클릭시 다음장을 넘깁니다.</p>
		 */
		Slide, 
		/**
		 * <p>클릭시 자동재생 시작, 중지를 토글합니다.</p>
		 */
		Toggle
	}
	
	/**
	 * Set to -1 by close; isOpened and the click handler read -1 as closed.
	 */
	private int currentIndex;
	private boolean slideMode;
	private ArrayList frames = new ArrayList();
	/**
	 * Holds the live playback threads; being listed here is what lets a thread go on to the next
	 * frame.
	 */
	private ArrayList threads = new ArrayList();

	/**
	 * 현재 프레임을 출력하는 메소드. 
	 * 만약 대기시간이 설정되어 있어 넘어가는 설정인경우 다음 프레임을 실행시키는 메소드. 
	 */
	private void showFrame(int index, boolean performAutoPlay) {
		currentIndex = index;
		postInvalidate(); // 화면을 갱신한다. 
		
		if (performAutoPlay && isOpened()) {
			Thread T = new Thread() {
				@Override
				public final void run() {
					
					long delay = 100;
					
					synchronized (frames) {
						// The list was closed or replaced with fewer frames, so the thread
						// unregisters itself and stops.
						if (index > frames.size() - 1) {
							synchronized (threads) {
								threads.remove(this);
							}
							return;
						}
						
						Frame f = (Frame) frames.get(index);
						delay = f.delay;
					}
					
					ThreadUtil.sleepQuietly(delay); // delay동안 쉰다음에 다음 프레임을 출력 시킨다. 
					
					synchronized (frames) {
						// Checked after the sleep, so a close or a toggle during the delay ends
						// the chain. Each thread starts at most one successor.
						if (isOpened() && threads.contains(this)) { // 닫히지 않은 경우에만 다음 프레임을 재생 시킨다. 
							int nextIndex = index + 1;
							if (nextIndex > frames.size() - 1) nextIndex = 0;
							showFrame(nextIndex, performAutoPlay);
						}
					}
					synchronized (threads) {
						threads.remove(this);
					}
				}
			};
			
			T.setDaemon(true);
			
			// Registered before start, so the check after the sleep finds it.
			synchronized (threads) {
				threads.add(T);
			}
			
			T.start();
		}
	}

	/**
	 * <p>현재 갖고있는 프레임 정보를 닫습니다. </p>
	 */
	public void close() {
		synchronized (frames) {
			// Set under the frames lock, so onDraw never sees a closed index together with stale
			// frames.
			currentIndex = -1;
			
			for (Frame frame : (ArrayList<Frame>) frames) {
				if (frame.bitmap != null) frame.bitmap.recycle();
			}
			
			frames.clear();
		}
		synchronized (threads) {
			threads.clear();
		}
	}

	public boolean isOpened() {
		if (frames == null) return false;
		if (frames.size() <= 0) return false;
		if (currentIndex <= -1) return false;
		
		return true;
	}

	@Override
	protected final void onDetachedFromWindow() {
		// Stops the playback chain and recycles the bitmaps once the view leaves the window.
		close();
		
		super.onDetachedFromWindow();
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected final void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		
		if (w < 1 || h < 1) return;
		
		Bitmap bitmap = null;
		
		synchronized (frames) {
			if (AssignChecker.isEmpty(frames))
				return;
			if (currentIndex < 0 || currentIndex > frames.size() - 1)
				return;
			
			bitmap = ((Frame) frames.get(currentIndex)).bitmap;
		}
		
		if (bitmap == null || bitmap.isRecycled()) return;
		
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		
		float halfW = w / 2;
		float halfH = h / 2;
		
		// The image is centred at this scale; e.g. a 200x100 bitmap at ratio 2 in a 500x300 view
		// is drawn at x=50, y=50, size 400x200.
		float ratio = DrawUtil.calcurateFitImageFull(bw, bh, w, h);
		
		float dw = bw * ratio;
		float dh = bh * ratio;
		float x = halfW - (dw / 2);
		float y = halfH - (dh / 2);
		
		Rect srcArea = new Rect(0, 0, bw, bh);
		RectF destArea = new RectF(x, y, x + dw, y + dh);
		if (srcArea.isEmpty() || destArea.isEmpty()) return;
		
		canvas.drawBitmap(bitmap, srcArea, destArea, null);
	}

	/**
	 * <p>Animated Gif 형식의 이미지를 받아 Frame 정보에 열어놓는 메소드. </p>
	 */
	public void openAnimatedGif(InputStream in) {
		close();
		
		GifDecoder decoder = new GifDecoder();
		int result = decoder.read(in);
		
		// On any other result no frames are added, isOpened stays false, and showFrame starts no
		// thread.
		if (result == 0) {
			int frameCount = decoder.getFrameCount();
			for (int i = 0; i < frameCount; i++) {
				Frame frameData = new Frame();
				frameData.delay = decoder.getDelay(i);
				// Delays below 10 are replaced with 100.
				if (frameData.delay < 10) frameData.delay = 100;
				frameData.bitmap = decoder.getFrame(i);
				synchronized (frames) {
					frames.add(frameData);
				}
			}
		}
		
		showFrame(0, !slideMode);
	}

	/**
	 * <p>zip방식으로 압축된 image frame들이 들어있는 zip 파일을 받아 열어놓는 메소드. </p>
	 */
	public void openZip(InputStream in) {
		close();
		
		ZipInputStream zin = null;
		
		try {
			zin = new ZipInputStream(in);
			ZipEntry zipEntry = null;
			// Each file entry is read fully into memory and decoded; entries that fail to decode
			// are skipped below.
			while ((zipEntry = zin.getNextEntry()) != null) { // 모든 image zip 파일의 entry들 loop. 
				if (zipEntry.isDirectory()) continue;
				
				ByteArrayOutputStream byteOut = null;
				
				Bitmap decodedBitmap = null;
				
				try {
					byteOut = new ByteArrayOutputStream();
					IOUtil.streamBytes(zin, byteOut);
					byteOut.flush();
					byte[] data = byteOut.toByteArray();
					byteOut.close();
					decodedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				} catch (Exception e) {
					LogUtil.e(e);
				}
				
				if (decodedBitmap == null) continue;
				
				Frame frameData = new Frame();
				frameData.bitmap = decodedBitmap;
				// Zip frames carry no timing, so every frame gets the same delay.
				frameData.delay = 100; // 지정 프레임 지연시간.
				
				synchronized (frames) {
					frames.add(frameData);
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			CloseUtil.close(zin);
		}
		
		showFrame(0, !slideMode);
	}

	private static final class Frame {
		public Bitmap bitmap;
		public int delay;
	}
}
