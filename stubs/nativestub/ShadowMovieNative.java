package nativestub;

import com.dalrinex.m.movie.Native;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the player SDK's native libraries (SoundTouch, libdalrinex_mdrm,
 * libdalrinex_mplayer), which can't be had: a Robolectric shadow of the JNI binding
 * com.dalrinex.m.movie.Native, enabled in src/test/resources/robolectric.properties. No library is
 * loaded on the host and no audio is decoded: the audiobook player stops at its SDK licence check
 * (FMAudioPlayer) before any player call, and reports its load error. Only the log switch, which
 * comes before that check, is answered here (it does nothing).
 */
@Implements(value = Native.class, isInAndroidSdk = false)
public class ShadowMovieNative {

	/** System.loadLibrary of SoundTouch, dalrinex_mdrm and dalrinex_mplayer: no native library on the host. */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void setLogEnable(int logEnable) {
	}
}
