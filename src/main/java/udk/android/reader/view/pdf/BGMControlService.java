/*
 * Plays looping background music taken from a hidden, read-only screen or rich-media annotation on
 * page 1 of a PDF. play() finds and caches the media Uri inside a Runnable given to ThreadUtil,
 * then play(Uri) creates a MediaPlayer, configures it and calls prepare(); onPrepared starts
 * playback. A private status value tracks the player's lifecycle, and pausedByUser stops automatic
 * resumes (visibility changes) from overriding a user's pause. dispose() releases the player and
 * clears the cached Uri, and onError disposes too.
 */
package udk.android.reader.view.pdf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.action.Action;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.reader.pdf.annotation.MediaAnnotation;
import udk.android.reader.pdf.annotation.RichMediaAnnotation;
import udk.android.reader.pdf.annotation.ScreenAnnotation;
import udk.android.util.AssignChecker;
import udk.android.util.LogUtil;
import udk.android.util.ThreadUtil;

public class BGMControlService implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	
	private Context context;
	private PDF pdf;
	/**
	 * Cached result of findBgmUri; only dispose clears it, so the next play() searches page 1
	 * again.
	 */
	private Uri bgmUri;
	
	private MediaPlayer player;
	private PLAYSTATUS status = PLAYSTATUS.INIT;
	/**
	 * Set only by pause(true); cleared by resume(true), stop or a new prepare in play(Uri).
	 */
	private boolean pausedByUser = false;
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	/// Constructor
	///////////////////////////////////////////////////////////////////////////////////////////////////
	public BGMControlService(Context context, PDF pdf) {
		this.context = context;
		this.pdf = pdf;
	}
	
	/**
	 * 첫 페이지의 BGM Annotation에서 재생할 Media Uri를 찾는다.
	 */
	static Uri findBgmUri(BGMControlService service) {
		
		PDF pdf = service.pdf;
		
		MediaAnnotation bgmAnno = null;
		
		// get from cached
		AnnotationService anvLookupService = pdf.getAnnotationService();
		List<Annotation> anvs = null;
		
		// Page 1 annotations come from the service cache once lookup for that page has run,
		// otherwise straight from the PDF.
		if (anvLookupService.isAnnotationsLookupProcessed(1)) {
			anvs = anvLookupService.getAnnotationsFromCached(1);
		} else {
			anvs = pdf.getAnnotations(1);
		}

		if (AssignChecker.isAssigned(anvs)) {
			for (Annotation annotation : anvs) {
				// The first matching annotation wins; any later BGM annotations on page 1 are
				// ignored.
				if (isBGMAnnotation(pdf, annotation)) {
					bgmAnno = (MediaAnnotation) annotation;
					break;
				}
			}
		}
		
		if (bgmAnno != null) {
			Action action = Action.fromAnnotation(pdf, bgmAnno, null);
			if (action != null) {
				return action.getMediaContentUri(service.context, true);
			}
		}
		
		return null;
		
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	/// ( Public )
	///////////////////////////////////////////////////////////////////////////////////////////////////
	public static boolean isBGMAnnotation(PDF pdf, Annotation annotation) {
		
		if (!LibConfiguration.SUPPORT_BGM) {
			return false;
		}
		
		// Qualifies only when every test passes: screen or rich-media type, read-only, hidden,
		// both flags true, and an action whose content type is null or is not image, video or
		// vnd.ezpdf; for example "audio/mpeg" gives true and "video/mp4" gives false.
		if ((annotation instanceof ScreenAnnotation) || (annotation instanceof RichMediaAnnotation)) {
			if (annotation.isReadonly()) {
				if (annotation.isVisible() == false) {
					if (pdf.getAnnotationBooleanValue(annotation, "EZPDF_DISABLE_AUTOPLAY", false)) {
						if (pdf.getAnnotationBooleanValue(annotation, "EZPDF_BGM", false)) {
							
							Action bgmAction = Action.fromAnnotation(pdf, annotation, null);
							if (bgmAction == null) {
								return false;
							}
							String contentType = bgmAction.getContentType();
								
							if (contentType == null || ((contentType.indexOf("vnd.ezpdf") > -1) == false && contentType.toLowerCase().startsWith("image") == false && contentType.toLowerCase().startsWith("video") == false)) {
								return true;
							}
						}
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * 등록된 모든 미디어 리소스를 제거한다.
	 */
	public void dispose() {
		
		if (!LibConfiguration.SUPPORT_BGM) {
			return;
		}
		
		status = PLAYSTATUS.INIT;
		
		if (this.isActivate() == false) {
			return;
		}
		
		stop();
		
		// Releasing discards the player, so isActivate turns false and a later play(Uri) builds a
		// new one.
		player.release();
		player = null;
		bgmUri = null;
		
	}
	
	/**
	 * 활성 상태 여부를 반환한다.
	 */
	public boolean isActivate() {
		return player != null ;
	}
	
	/**
	 * 중지상태 여부를 확인한다.
	 */
	public boolean isPaused() {
		return isActivate() && status == PLAYSTATUS.PAUSE;
	}
	
	/**
	 * 재생상태 여부를 확인한다.
	 */
	public boolean isPlaying() {
		// Needs both the tracked status and the player's own state, so a player still preparing or
		// paused reports false.
		return isActivate() && status == PLAYSTATUS.PLAY && player.isPlaying();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCompletion(MediaPlayer player) {
		LogUtil.d("onCompletion");
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		LogUtil.d("BGMControlService : ( " + what + ", " + extra + " )");
		
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		dispose();
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPrepared(MediaPlayer player) {
		LogUtil.d("onPrepared");
		this.status= PLAYSTATUS.PLAY;
		player.start();
	}

	
	/**
	 * View Visibility에 따른 자동정지 처리
	 * @param view
	 * @param visibility
	 */
	public void onVisibilityChanged(View view, int visibility) {
		// Passes byUser false, so a pause the user made survives the view becoming visible again.
		if (visibility == View.VISIBLE) {
			resume(false);
		} else {
			pause(false);
		}
	}
	
	/**
	 * 재생 중지
	 * @param byUser 유저에 의한 Pause 여부
	 */
	public void pause(boolean byUser) {
		
		if (!LibConfiguration.SUPPORT_BGM) {
			return;
		}
		
		if (this.isActivate() == false) {
			return;
		}
		
		if (byUser) {
			this.pausedByUser = true;
		}
		
		try {
			// Pauses only while actually playing; a call during PREPARE changes nothing.
			if (this.isPlaying()) {
				this.status = PLAYSTATUS.PAUSE;
				player.pause();
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	/**
	 * BGM 재생
	 */
	public void play() {
		
		if (!LibConfiguration.SUPPORT_BGM) {
			return;
		}
		
		if (!LibConfiguration.USE_BGM) {
			return;
		}
		
		ThreadUtil.checkAndRunOnBackgroundThread(new Runnable() {

			@Override
			public void run() {
				if (bgmUri == null) {
					bgmUri = BGMControlService.findBgmUri(BGMControlService.this);
				}
				
				if (bgmUri != null) {
					play(bgmUri);
				}
			}
			
		});
	}
	
	/**
	 * BGM 재생
	 * @param uri 재생 Media Uri
	 */
	public void play(Uri uri) {
		
		if (!LibConfiguration.USE_BGM) {
			return;
		}
		
		if (uri == null) {
			return;
		}

		try {
			// Repeated calls while playing do nothing.
			if (this.isPlaying()) {
				return;
			}

			// A new player starts in STOP so that the setup block below runs.
			if (!this.isActivate()) {
				player = new MediaPlayer();
				this.status = PLAYSTATUS.STOP;
			}
				
			// Setup happens only from STOP; a paused player is not resumed here, which needs
			// resume().
			if (this.status == PLAYSTATUS.STOP) {
				player.setOnErrorListener(this);
				player.setOnPreparedListener(this);
				player.setOnCompletionListener(this);
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setLooping(true);
				player.setDataSource(context, uri);
				this.status = PLAYSTATUS.PREPARE;
				this.pausedByUser = false;
				// Playback starts in onPrepared, not here.
				player.prepare();
			}
			
		} catch (Exception e) {
			LogUtil.e(e);
			// If setup failed after entering PREPARE, reset puts the player back in STOP so a
			// later call can configure it again.
			if (this.status == PLAYSTATUS.PREPARE && player != null) {
				this.status = PLAYSTATUS.STOP;
				player.reset();
			}
		}
	}
	
	/**
	 * 재생 복원
	 * @param force 강제복원 여부
	 */
	public void resume(boolean force) {
		
		if (!LibConfiguration.SUPPORT_BGM) {
			return;
		}
		
		if (!this.isActivate()) {
			return;
		}
		
		// A force of false (automatic resume) keeps a user pause in place; force overrides it and
		// clears the flag.
		if (pausedByUser && !force) {
			return;
		}

		this.pausedByUser = false;
		
		try {
			if (this.status == PLAYSTATUS.PAUSE) {
				this.status = PLAYSTATUS.PLAY;
				player.start();
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	/**
	 * 재생 정지
	 */
	public void stop() {
		
		if (!LibConfiguration.SUPPORT_BGM) {
			return;
		}
		
		if (!this.isActivate()) {
			return;
		}
		
		try {
			// Only a playing or paused player is stopped; reset afterwards lets play(Uri) set a
			// data source again from STOP.
			if (this.isPlaying() || this.status == PLAYSTATUS.PAUSE) {
				this.status = PLAYSTATUS.STOP;
				player.stop();
				player.reset();
			}
			this.pausedByUser = false;
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	/// ENUM
	///////////////////////////////////////////////////////////////////////////////////////////////////
	private enum PLAYSTATUS { 
		INIT, PREPARE, PLAY, PAUSE, STOP
	}
}
