package nativestub;

import com.dalrinex.m.movie.FMPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the player SDK's CPU check library (libdalrinex_cpu), which can't be had: a
 * Robolectric shadow of the JNI binding com.dalrinex.m.movie.FMPlayer, enabled in
 * src/test/resources/robolectric.properties. No library is loaded on the host and no NEON support
 * is reported.
 */
@Implements(value = FMPlayer.class, isInAndroidSdk = false)
public class ShadowFMPlayer {

	/** System.loadLibrary("dalrinex_cpu"): no native library on the host. */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static boolean isNeonSupportedDevice() {
		return false;
	}
}
