/*
 * Loads the reader's native libraries at most once per process, recording each success in a static
 * flag so later calls return at once. The core library must load, or the caller gets the failure.
 * The script library is optional, and a failed load switches JavaScript off in LibConfiguration.
 * The graphics library is extracted from a bundled resource and loaded by path, but only on old
 * devices that are neither x86 nor MIPS.
 */
package udk.android.jni;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.InputStream;

import udk.android.reader.env.LibConfiguration;
import udk.android.util.DeviceUtil;
import udk.android.util.IOUtil;
import udk.android.util.LogUtil;

public class NativeLibraryService {
    
    /**
     * Set only after a successful load, so a failed attempt leaves it false and the next initEzpdf
     * call tries again.
     */
    private static boolean ezpdfLoaded = false;
    
    private static boolean jnigraphicsLoaded = false;
    
    private static boolean ezpdfJsLoaded = false;
    
    public static void initEzpdf() {
        if (ezpdfLoaded) {
            return;
        }
        
        try {
            LogUtil.d("## TRY LOAD LIBRARY : ezpdf");
            System.loadLibrary("ezpdf");
            LogUtil.d("## TRY LOAD LIBRARY : ezpdf.. ok");
            
            ezpdfLoaded = true;
        }
        catch (RuntimeException e) {
            LogUtil.d("## TRY LOAD LIBRARY : ezpdf.. failure");
            // The failure is logged and rethrown unchanged, so callers cannot carry on without the
            // core library.
            throw e;
        }
        catch (Error e) {
            LogUtil.d("## TRY LOAD LIBRARY : ezpdf.. failure");
            throw e;
        }
    }
    
    public static boolean initEzpdfJs() {
        if (!LibConfiguration.USE_JAVASCRIPT) {
            return false;
        }
        
        // This check comes after the configuration flag, so once a failed load has cleared
        // USE_JAVASCRIPT, later calls return false without retrying.
        if (ezpdfJsLoaded) {
            return true;
        }
        
        try {
            LogUtil.d("## TRY LOAD LIBRARY : ezpdfjs");
            System.loadLibrary("ezpdfjs");
            LogUtil.d("## TRY LOAD LIBRARY : ezpdfjs.. ok");
        }
        catch (Error e) {
            // JavaScript support is switched off when the library cannot be loaded
            LibConfiguration.USE_JAVASCRIPT = false;
            LogUtil.d("## TRY LOAD LIBRARY : ezpdfjs.. failure");
            
            return false;
        }
        
        ezpdfJsLoaded = true;
        
        return true;
    }
    
    /**
     * Below API level 8 (except on x86 and mips) the bundled libjnigraphics is
     * extracted to the app's files directory and loaded from there.
     */
    public static void initJnigraphics(Context context) {
        if (jnigraphicsLoaded) {
            return;
        }
        
        try {
            // On API 8 and above, or on x86 or MIPS, nothing is loaded here and the flag is still
            // set, so later calls do nothing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO 
                    && !DeviceUtil.isX86()
                    && !DeviceUtil.isMips()
                    ) {
                String separator = File.separator;
                File nativeDir = new File(context.getFilesDir().getAbsolutePath() + separator + "nativelib");
                if (!nativeDir.exists()) {
                    nativeDir.mkdirs();
                }
                
                File jnigraphicsFile = new File(nativeDir.getAbsolutePath() + separator + "libjnigraphics.so");
                // Extraction happens only when the file is missing, so a copy written by an
                // earlier call is reused.
                if (!jnigraphicsFile.exists()) {
                    InputStream is = NativeLibraryService.class.getResourceAsStream("/udk/android/jni/libjnigraphics");
                    IOUtil.writeStreamToFile(jnigraphicsFile, is);
                }
                
                LogUtil.d("## TRY LOAD LIBRARY : jnigraphics");
                System.load(jnigraphicsFile.getAbsolutePath());
                LogUtil.d("## TRY LOAD LIBRARY : jnigraphics.. ok");
            }
            
            jnigraphicsLoaded = true; 
        }
        catch(Throwable t) {
            LogUtil.d("## TRY LOAD LIBRARY : jnigraphics.. failure");
            LogUtil.e(t);
        }
    }
    
}
