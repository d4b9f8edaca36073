/*
 * Holds the reader library's settings as public static fields, shared across the process, and
 * builds the on-disk layout of program data from a few of them. getProgramDataRoot picks the root
 * folder. The temp, media temp, library, meta, bookmark, cover, settings, history and database
 * paths are built beneath that root or beneath an override field, and some getters create missing
 * folders as they go. lookupInitializeEnvironment packs the display size and these paths into a
 * new InitializeEnvironment on every call. A lazily created ConfigureFileManager backs per-user
 * preferences: updateLocalSetting writes and commits one key, and applyLocalSetting copies stored
 * values back into the annotation, TTS and toolbar fields.
 */
package udk.android.reader.env;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.view.Display;

import java.io.File;
import java.util.Locale;

import strings.StringConcat;
import paths.PathUtils;

import udk.android.code.KeepName;
import udk.android.reader.pdf.InitializeEnvironment;
import udk.android.util.ConfigureFileManager;
import udk.android.util.DrawUtil;
import udk.android.util.LogUtil;
import udk.android.util.SystemUtil;
import udk.android.util.enc.HexStringUtil;

/**
 * Every member is static and there is no instance state. A field reassigned at runtime is
 * therefore seen by all code that reads it afterwards, in any reader instance in the process. The
 * path overrides and flags read by getProgramDataRoot should be settled before the first path
 * lookup, because getLocalSettings fixes its file location on first use.
 */
@KeepName
public class LibConfiguration {
    
    public static boolean DEBUGCONSOLE = true;
    public static boolean DEBUGDRAW = false;
    
    /** 로그 */
    public static boolean INFO_CLOSETIME_ALL_THREADS_STACK_TRACE = false;
    public static boolean DEBUGFLAG_PREDRAWANNOTATION_HIGHLIGHT = false;
    public static boolean DEBUGFLAG_NATIVE_LOOKUPED_BITMAP_BLUR = false;
    
    /**
     * The class-qualified name lets this line refer to USER_LOG_LEVEL_NONE before its declaration,
     * and that constant has a constant initializer, so the default here is 99. The levels rise
     * from 20 for debug to 60 for fatal, and NONE sits above all of them.
     */
    public static int USER_LOG_LEVEL = LibConfiguration.USER_LOG_LEVEL_NONE;
    public static final int USER_LOG_LEVEL_DEBUG = 20;
    public static final int USER_LOG_LEVEL_INFO = 30;
    public static final int USER_LOG_LEVEL_WARN = 40;
    public static final int USER_LOG_LEVEL_ERROR = 50;
    public static final int USER_LOG_LEVEL_FATAL = 60;
    public static final int USER_LOG_LEVEL_NONE = 99;
    
    public static final String LAST_MODIFIED_DATE = "V2:2024.02.06.19.40";
    
    /**
     * getBookDir uses this override only while it names an existing directory. In every other
     * case, including a missing folder or a path that is a plain file, it falls back to the
     * default library folder under the program data root and never creates the override.
     */
    public static File REQUEST_AS_BOOK_DIR = null;
    
    /**
     * When this is non-null, getProgramDataRoot returns it as is. It does not check that the
     * folder exists and ignores the package-name and storage flags below. It must be set before
     * the first getLocalSettings call, because the settings file path is fixed from the root at
     * that moment.
     */
    public static File REQUEST_AS_PROGRAM_DATA_ROOT = null;
    
    /**
     * Chooses the base folder for the data root. True uses Context.getFilesDir, the app's internal
     * files directory. False uses Environment.getExternalStorageDirectory. Changing it after files
     * were written moves every derived path to a different base folder.
     */
    public static boolean USE_INNER_FILEDIR_FOR_PROGRAM_DATA_ROOT = true;
    
    /**
     * When true, the data root folder is named after the application package. When false, a fixed
     * literal name is used. Two apps sharing external storage with this flag off would therefore
     * resolve to the same folder.
     */
    public static boolean USE_PACKAGE_NAME_AS_PROGRAM_DATA_ROOT_NAME = true;
    
    public static boolean INDEPENDENT_TEMP_DIR = true;
    
    public static boolean READER_APP_CONTEXT_LIFECYCLE_OUTTER_MANAGE = false;
    
    public static final int RESOURCE_VERSION = 13;
    
    public static final int SIGN_MAX_CONTENTS_LENGTH_KB = 6;
    
    /**
     * getTempDir uses this override whenever it is non-null, even if the folder does not exist
     * yet, and creates it with mkdirs. Because getMediaTempDir builds on getTempDir, this override
     * also moves the media temp folder.
     */
    public static File REQUEST_AS_TEMP_DIR = null;
    
    /** document default system charset  */
    public static final String SYSTEM_CHARSET = "UTF-8";
    
    public static final boolean BITMAP_NATIVE_CACHING = true;
    public static final boolean ADJUST_FOR_TEXTREFLOW_HONEYCOMB_BUG = true;
    public static final boolean RENDER_FAILOVER = true;
    public static final long RENDER_FRAMERATE = 16L;
    
    public static final int OPEN_HISTORY_LIMIT = 30;
    
    public static final int NAVIGATION_HISTORY_SAVE_MAX = 100;
    
    /**
     * Both stream buffer sizes are 10240 bytes, which is 10 KiB.
     */
    public static final int STREAM_READ_BUFFERSIZE = 10240;
    public static final int STREAM_OPEN_BUFFERSIZE = 10240;
    
    public static final int FAST_URL_OPEN_BLOCK_SIZE = 65536 // 64k
    ;
    public static final boolean FAST_URL_OPEN_ONLY_FOR_SORTED = false;
    
    public static final float FITTING_TOLERANCE = 2;
    public static final float DESIRE_ZOOM_ERROR_ENDURANCE = 20;
    public static final float ZOOM_ERROR_ENDURANCE = 100;
    /**
     * 0.01 lies below the default ZOOM_MIN of 0.05, so it falls outside the zoom range allowed by
     * default.
     */
    public static final float ZOOM_NOT_INITED = 0.01f;
    
    /** Screen Environment Properties */
    public static float DENSITY = 1; // scaling factor
    
    /**
     * lookupInitializeEnvironment does not use these two fields. It queries SystemUtil.getDisplay
     * for the display size directly, so these fields and the environment's width and height can
     * differ. Without an assignment they stay at 0f.
     */
    public static float SCREEN_WIDTH;
    public static float SCREEN_HEIGHT;

    /**
     * Scales a dip value by DENSITY and adds 0.5, so a caller that truncates the float to an int
     * gets the nearest pixel. With DENSITY 1.5, 10 dip gives 15.5, which truncates to 15, and 11
     * dip gives 17.0. When DENSITY is exactly 1, the value is returned untouched with no 0.5
     * added, so 10 stays 10.0. DENSITY defaults to 1, so this method does nothing until DENSITY is
     * assigned.
     */
    public static float dip2pixel(float value) {
        if (DENSITY != 1) {
            value *= DENSITY;
            value += 0.5f;
        }
        return value;
    }
    
    /**
     * Starts null. applyLocalSetting fills it from the stored settings when a value was saved;
     * otherwise it stays null.
     */
    public static String SIGNATURE_LAST_USED_CERT_PATH;
    
    /**
     * Evaluated once at class load from Build.DEVICE, the device name. applyLocalSetting replaces
     * it with a stored author whenever the settings file holds one.
     */
    public static String ANNOTATION_AUTHOR = android.os.Build.DEVICE;
    
    /**
     * Toolbar selector values. MOD_MAX equals the highest defined value, 1, which is the
     * annotation toolbar, and UIVIEW_TOOLBAR_CURRENT_ENABLE defaults to that same value.
     */
    public static final int UIVIEW_TOOLBAR_CURRENT_ENABLE_NONE = 0, UIVIEW_TOOLBAR_CURRENT_ENABLE_ANNOTATION = 1, UIVIEW_TOOLBAR_CURRENT_ENABLE_MOD_MAX = 1;
    
    public static boolean SHINHAN_LOG = false;
    
    public static boolean USE_UI_NAVIGATION_MENU_PAGELAYOUT = false;
    
    public static boolean INDICATE_PROCESSING_ENABLE = true;
    public static boolean INDICATE_PROCESSING_EXTRACT_RESOURCE = true;
    
    /** PDF Content Properties */
    public static boolean TRAILER_DOCID_DETECTION = true;
    
    public static boolean ENABLE_NOTIFICATION_BAR_ON_READER = false;
    
    /** Application UI Properties */
    public static boolean PINCH_TO_ZOOM = true;
    
    public static float ZOOM_EASING = 0.2f;
    
    /**
     * Zoom bounds are scale factors from 0.05 to 8.0, a 160-fold range. TEXT_ZOOM_MIN and
     * TEXT_ZOOM_MAX below use a narrower range of 0.7 to 8.0.
     */
    public static float ZOOM_MIN = 0.05f;
    
    public static float ZOOM_MAX = 8.f;
    
    /**
     * Codes for how the minimum zoom is chosen, numbered 1 to 4. ZOOM_MIN_DEFAULT_METHOD starts at
     * 3, the image-full autofit code, so a value of 0 would match none of them.
     */
    public static final int ZOOM_MIN_DEFAULT_METHOD_WIDTHFIT = 1, ZOOM_MIN_DEFAULT_METHOD_HEIGHTFIT = 2, ZOOM_MIN_DEFAULT_METHOD_AUTOFIT_IMAGEFULL = 3,
            ZOOM_MIN_DEFAULT_METHOD_AUTOFIT_PAPERFULL = 4;
    
    public static int ZOOM_MIN_DEFAULT_METHOD = ZOOM_MIN_DEFAULT_METHOD_AUTOFIT_IMAGEFULL;
    
    public static boolean MOVE_WHILE_TWO_FINGER_ZOOM = false;
    
    public static float ZOOM_SENSITIVITY = 1.0f;
    
    public static float ZOOM_INCREASE_RATIO_WITH_DOUBLETAB = 2.0f;
    
    public static boolean PREPARE_LAST_ZOOMED_SCREENSHOT = true;
    
    public static boolean ZOOM_FOCUS_TO_VIEW_CENTER = true;
    
    public static final float TEXT_ZOOM_MIN = 0.7f;
    
    public static final float TEXT_ZOOM_MAX = 8.0f;
    
    public static final long DOUBLETAB_ACCEPT_TIME = 300L;
    
    public static final long TRANSFORM_ACCEPT_TIME = 0L;
        
    /**
     * Holds the settings manager created by getLocalSettings and shared with updateLocalSetting
     * and applyLocalSetting. Once built, it is kept for the life of the class. Later changes to
     * REQUEST_AS_PROGRAM_DATA_ROOT or the root flags do not move it to a new file.
     */
    private static ConfigureFileManager localSettings = null;
        
    /**
     * Recomputes the root on every call and does not create the openhistory path. For a root of
     * /x/app, the result is /x/app/bookdata/openhistory.
     */
    public static final String getOpenHistorySavePath(Context context) {
        return getProgramDataRoot(context).getAbsolutePath() + "/bookdata/openhistory";
    }

    /**
     * Each Context overload builds a full InitializeEnvironment first. That queries the display
     * and creates the temp and media temp folders, so calling these overloads in a loop repeats
     * that work for every file.
     */
    public static String metaDirPathForContent(Context context, File file) {
        return metaDirPathForContent(lookupInitializeEnvironment(context), file.getAbsolutePath());
    }
    public static String metaDirPathForContent(Context context, String fileAbsolutePath) {
        return metaDirPathForContent(lookupInitializeEnvironment(context), fileAbsolutePath);
    }
    // meta directory of a content is named by the SHA-1 hash of its path
    public static String metaDirPathForContent(InitializeEnvironment initializeEnv, String fileAbsolutePath) {
        try {
            return initializeEnv.getMetaDirPath() + "/" + HexStringUtil.hashWithSHA1(fileAbsolutePath, SYSTEM_CHARSET);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return null;
    }
    
    /**
     * Uses REQUEST_AS_BOOK_DIR only if it is set, exists and is a directory. Otherwise it returns
     * root/bookdata/library and calls mkdirs when that folder is missing. The override is never
     * created, whereas the default folder is.
     */
    public static File getBookDir(Context context) {
        if (REQUEST_AS_BOOK_DIR != null && REQUEST_AS_BOOK_DIR.exists() && REQUEST_AS_BOOK_DIR.isDirectory()) return REQUEST_AS_BOOK_DIR;
        File defaultDir = new File(getProgramDataRoot(context).getAbsolutePath() + "/bookdata/library");
        if (!defaultDir.exists()) defaultDir.mkdirs();
        return defaultDir;
    }
    
    /**
     * This calls getBookDir, so it may create the default library folder. A file matches when its
     * absolute path starts with the book directory path and a separator.
     */
    public static boolean isInBookDir(Context context, File file) {
        // With a book folder of /r/lib, the files /r/lib/a.pdf and /r/lib/sub/b.pdf match.
        // /r/library/a.pdf does not match because the separator is required, and the folder /r/lib
        // itself does not match either. Paths are compared as getAbsolutePath gives them, without
        // resolving symbolic links or .. segments.
        String bookDirPath = getBookDir(context).getAbsolutePath();
        return file.getAbsolutePath().startsWith(bookDirPath + File.separator);
    }
    
    /**
     * Returns the override unchanged when it is set; otherwise it joins the chosen base folder and
     * name with the file separator. For example, with both flags true and a package named
     * com.example.app, the result is the internal files directory followed by /com.example.app.
     * The folder is not created here. getTempDir and getBookDir create subfolders with mkdirs,
     * which also creates this root as a parent.
     */
    public static File getProgramDataRoot(Context context) {
        if (REQUEST_AS_PROGRAM_DATA_ROOT != null) return REQUEST_AS_PROGRAM_DATA_ROOT;
        String name = "ezPDFReader";
        if (USE_PACKAGE_NAME_AS_PROGRAM_DATA_ROOT_NAME) {
            // The package name is read through the application context, so any Context from the
            // same app gives the same folder name.
            name = context.getApplicationContext().getPackageName();
        }
        
        File caseBaseRootFolder = null;
        if (USE_INNER_FILEDIR_FOR_PROGRAM_DATA_ROOT) {
            caseBaseRootFolder = context.getFilesDir();
        } else {
            caseBaseRootFolder = Environment.getExternalStorageDirectory();
        }
        return new File(PathUtils.join(new StringBuilder().append(caseBaseRootFolder.getAbsolutePath()), File.separator, name));
    }
    
    /**
     * getTempDir runs first and ensures the temp folder exists before the m subfolder beneath it
     * is made. The media temp folder therefore follows any REQUEST_AS_TEMP_DIR override.
     */
    public static String getMediaTempDir(Context context) {
        File defaultDir = new File(PathUtils.join(new StringBuilder().append(getTempDir(context)), File.separator, "m"));
        if (!defaultDir.exists() || !defaultDir.isDirectory()) {
            defaultDir.mkdirs();
        }
        return defaultDir.getAbsolutePath();
    }
    /**
     * Falls back to root/temp when no override is set. The check is not-exists or not-a-directory,
     * so mkdirs is also tried when a plain file occupies the path. mkdirs cannot replace such a
     * file, and in that case the returned path names the file.
     */
    public static String getTempDir(Context context) {
        File existTempDir = REQUEST_AS_TEMP_DIR;
        if (existTempDir == null) {
            existTempDir = new File(getProgramDataRoot(context).getAbsolutePath() + "/temp");
        }
        if (!existTempDir.exists() || !existTempDir.isDirectory()) {
            existTempDir.mkdirs();
        }
        return existTempDir.getAbsolutePath();
    }
    
    /**
     * Builds a new object on every call, so nothing is cached between calls. The fonts path is
     * read back from the resource path set just before it, so setResourceDirPath must stay ahead
     * of setFontsDirPath; otherwise the fonts path would be built from a resource path not yet
     * assigned. Only the temp and media temp folders are created on disk here. The resource, meta,
     * configuration and version paths are just strings.
     */
    public static InitializeEnvironment lookupInitializeEnvironment(Context context) {
        InitializeEnvironment initializeEnvironment = new InitializeEnvironment();
        initializeEnvironment.setContext(context);
        // Display.getWidth and getHeight report the current display size in pixels, so a rotation
        // between two calls gives swapped values.
        Display display = SystemUtil.getDisplay(context);
        initializeEnvironment.setDisplayWidth(display.getWidth());
        initializeEnvironment.setDisplayHeight(display.getHeight());
        // The root is computed once here and reused for four paths. getTempDir and getMediaTempDir
        // compute it again internally and also honour REQUEST_AS_TEMP_DIR, so the temp paths may
        // lie outside this root.
        File programDataRoot = getProgramDataRoot(context);
        initializeEnvironment.setTempDirPath(getTempDir(context));
        initializeEnvironment.setMediaTempDirPath(getMediaTempDir(context));
        initializeEnvironment.setResourceDirPath(programDataRoot.getAbsolutePath() + "/resource");
        initializeEnvironment.setMetaDirPath(programDataRoot.getAbsolutePath() + "/bookdata/meta");
        initializeEnvironment.setFontsDirPath(initializeEnvironment.getResourceDirPath() + "/Fonts");
        initializeEnvironment.setCfgFilePath(programDataRoot.getAbsolutePath() + "/configuration");
        initializeEnvironment.setVersionDirPath(programDataRoot.getAbsolutePath() + "/version");
        return initializeEnvironment;
    }
    
    /**
     * Local Configuration 읽기용
     * 
     * @param context
     * @return
     */
    public static ConfigureFileManager getLocalSettings(Context context) {
        // On the first call, creates the manager from the root path plus /settings.view, using the
        // File's string form as the path. A constructor failure is logged and null is returned;
        // because the field stays null, the next call tries again. Once a manager exists, the
        // context argument is ignored.
        if (LibConfiguration.localSettings == null) {
            String settingFilePath = getProgramDataRoot(context) + "/settings.view";
            try {
                LibConfiguration.localSettings = new ConfigureFileManager(settingFilePath, true);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        return LibConfiguration.localSettings;
    }
    
    /**
     * Local Configuration 저장용
     * 
     * @param context
     * @param key
     * @param value
     */
    public static void updateLocalSetting(Context context, String key, Object value) {
        // Updates one key and commits the whole file in UTF-8 on every call, so saving many keys
        // costs one write each. Nothing happens when the manager could not be created, and
        // failures in update or commit are logged and not rethrown.
        ConfigureFileManager localSettings = getLocalSettings(context);
        if (localSettings == null) return;
        try {
            localSettings.update(key, value);
            localSettings.commit(SYSTEM_CHARSET);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
    
    /**
     * Local Configuration 적용
     * 
     * @param context
     */
    public static void applyLocalSetting(Context context) {
        // Each field is read with its current value as the default, so keys that were never saved
        // leave the field unchanged. A value the host assigned before this call is replaced only
        // where a stored value exists. Not every toolbar state is restored:
        // TOOLBAR_STATE_ENABLE_EDIT and TOOLBAR_ANNOTATION_DIRECT_EXPAND are not read here, and
        // neither are the file attachment color or any measure settings.
        ConfigureFileManager localSettings = getLocalSettings(context);
        if (localSettings == null) return;
        // LibConstant needs no import because it is in this same package. Most fields assigned
        // here are declared further down, which is fine: a method reads static fields when it
        // runs, after class initialization has finished.
        SIGNATURE_LAST_USED_CERT_PATH = localSettings.getString(LibConstant.GLOBAL_CONFKEY_SIGNATURE_LAST_USED_CERT_PATH, SIGNATURE_LAST_USED_CERT_PATH);
        ANNOTATION_AUTHOR = localSettings.getString(LibConstant.GLOBAL_CONFKEY_ANNOTATION_AUTHOR, ANNOTATION_AUTHOR);
        ANNOTATION_NOTE_NAME = localSettings.getString(LibConstant.GLOBAL_CONFKEY_ANNOTATION_NOTE_NAME, ANNOTATION_NOTE_NAME);
        // Colors are stored and read as ints in the same packed form as Android Color constants,
        // such as Color.YELLOW, which is the highlight default.
        ANNOTATION_COLOR_HIGHLIGHT = localSettings.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_HIGHLIGHT, ANNOTATION_COLOR_HIGHLIGHT);
        ANNOTATION_COLOR_UNDERLINE = localSettings.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_UNDERLINE, ANNOTATION_COLOR_UNDERLINE);
        ANNOTATION_COLOR_STRIKEOUT = localSettings.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_STRIKEOUT, ANNOTATION_COLOR_STRIKEOUT);
        ANNOTATION_COLOR_NOTE = localSettings.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_NOTE, ANNOTATION_COLOR_NOTE);
        ANNOTATION_COLOR_FREEHAND = localSettings.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_FREEHAND, ANNOTATION_COLOR_FREEHAND);
        // Border widths and font sizes are read with getFloat and the inner-color flags with
        // getBoolean. The getter chosen here fixes which type each key is expected to hold in the
        // file.
        ANNOTATION_BORDERWIDTH_FREEHAND = localSettings.getFloat(LibConstant.GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_FREEHAND, ANNOTATION_BORDERWIDTH_FREEHAND);
        ANNOTATION_COLOR_FIGURE = localSettings.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_FIGURE, ANNOTATION_COLOR_FIGURE);
        ANNOTATION_COLOR_FIGURE_INNER_EXISTS = localSettings.getBoolean(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_FIGURE_INNER_EXISTS, ANNOTATION_COLOR_FIGURE_INNER_EXISTS);
        ANNOTATION_COLOR_FIGURE_INNER = localSettings.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_FIGURE_INNER, ANNOTATION_COLOR_FIGURE_INNER);
        ANNOTATION_BORDERWIDTH_FIGURE = localSettings.getFloat(LibConstant.GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_FIGURE, ANNOTATION_BORDERWIDTH_FIGURE);
        ANNOTATION_COLOR_TEXTBOX = localSettings.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_TEXTBOX, ANNOTATION_COLOR_TEXTBOX);
        ANNOTATION_COLOR_TEXTBOX_INNER_EXISTS = localSettings.getBoolean(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_TEXTBOX_INNER_EXISTS, ANNOTATION_COLOR_TEXTBOX_INNER_EXISTS);
        ANNOTATION_COLOR_TEXTBOX_INNER = localSettings.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_TEXTBOX_INNER, ANNOTATION_COLOR_TEXTBOX_INNER);
        ANNOTATION_BORDERWIDTH_TEXTBOX = localSettings.getFloat(LibConstant.GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_TEXTBOX, ANNOTATION_BORDERWIDTH_TEXTBOX);
        ANNOTATION_FONTSIZE_TEXTBOX = localSettings.getFloat(LibConstant.GLOBAL_CONFKEY_ANNOTATION_FONTSIZE_TEXTBOX, ANNOTATION_FONTSIZE_TEXTBOX);
        ANNOTATION_COLOR_TEXT_TEXTBOX = localSettings.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_TEXT_TEXTBOX, ANNOTATION_COLOR_TEXT_TEXTBOX);
        ANNOTATION_COLOR_POLYGON = localSettings.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_POLYGON, ANNOTATION_COLOR_POLYGON);
        ANNOTATION_COLOR_POLYGON_INNER_EXISTS = localSettings.getBoolean(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_POLYGON_INNER_EXISTS, ANNOTATION_COLOR_POLYGON_INNER_EXISTS);
        ANNOTATION_COLOR_POLYGON_INNER = localSettings.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_POLYGON_INNER, ANNOTATION_COLOR_POLYGON_INNER);
        ANNOTATION_BORDERWIDTH_POLYGON = localSettings.getFloat(LibConstant.GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_POLYGON, ANNOTATION_BORDERWIDTH_POLYGON);
        ANNOTATION_COLOR_REDACT = localSettings.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_REDACT, ANNOTATION_COLOR_REDACT);
        ANNOTATION_BORDERWIDTH_REDACT = localSettings.getFloat(LibConstant.GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_REDACT, ANNOTATION_BORDERWIDTH_REDACT);
        ANNOTATION_COLOR_REDACT_INNER_EXISTS = localSettings.getBoolean(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_REDACT_INNER_EXISTS, ANNOTATION_COLOR_REDACT_INNER_EXISTS);
        ANNOTATION_COLOR_REDACT_INNER = localSettings.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_REDACT_INNER, ANNOTATION_COLOR_REDACT_INNER);
        ANNOTATION_FONTSIZE_REDACT = localSettings.getFloat(LibConstant.GLOBAL_CONFKEY_ANNOTATION_FONTSIZE_REDACT, ANNOTATION_FONTSIZE_REDACT);
        ANNOTATION_COLOR_REDACT_TEXT = localSettings.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_REDACT_TEXT, ANNOTATION_COLOR_REDACT_TEXT);
        ANNOTATION_COLOR_REDACT_BLACKMARK = localSettings.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_REDACT_BLACKMARK, ANNOTATION_COLOR_REDACT_BLACKMARK);
        // A stored language replaces the locale-based default that the static block assigns at
        // class load.
        TTS_LANGUAGE = localSettings.getString(LibConstant.GLOBAL_CONFKEY_TTS_LANGUAGE, TTS_LANGUAGE);
        TTS_SPEECH_RATE = localSettings.getFloat(LibConstant.GLOBAL_CONFKEY_TTS_SPEECH_RATE, TTS_SPEECH_RATE);
        // Saved toolbar visibility flags win over the first-run defaults declared near the end of
        // the class.
        TOOLBAR_STATE_ANNOTATION_EXPAND = localSettings.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ANNOTATION_EXPAND, TOOLBAR_STATE_ANNOTATION_EXPAND);
        TOOLBAR_STATE_ENABLE_SIGN = localSettings.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_SIGN, TOOLBAR_STATE_ENABLE_SIGN);
        TOOLBAR_STATE_ENABLE_SCRAP_RIGHTANGLED = localSettings.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_SCRAP_RIGHTANGLED, TOOLBAR_STATE_ENABLE_SCRAP_RIGHTANGLED);
        TOOLBAR_STATE_ENABLE_SCRAP_FREE = localSettings.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_SCRAP_FREE, TOOLBAR_STATE_ENABLE_SCRAP_FREE);
        TOOLBAR_STATE_ENABLE_ANNOTATION_LIST = localSettings.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_LIST, TOOLBAR_STATE_ENABLE_ANNOTATION_LIST);
        TOOLBAR_STATE_ENABLE_ANNOTATION_NOTE = localSettings.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_NOTE, TOOLBAR_STATE_ENABLE_ANNOTATION_NOTE);
        TOOLBAR_STATE_ENABLE_ANNOTATION_FREEHAND = localSettings.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_FREEHAND, TOOLBAR_STATE_ENABLE_ANNOTATION_FREEHAND);
        TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE_DRAW = localSettings.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE_DRAW, TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE_DRAW);
        TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE_SPEN_DRAW = localSettings.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE_SPEN_DRAW, TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE_SPEN_DRAW);
        TOOLBAR_STATE_ENABLE_ANNOTATION_TEXTBOX = localSettings.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_TEXTBOX, TOOLBAR_STATE_ENABLE_ANNOTATION_TEXTBOX);
        TOOLBAR_STATE_ENABLE_ANNOTATION_TYPEWRITER = localSettings.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_TYPEWRITER, TOOLBAR_STATE_ENABLE_ANNOTATION_TYPEWRITER);
        TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE = localSettings.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE, TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE);
        TOOLBAR_STATE_ENABLE_ANNOTATION_HIGHLIGHT = localSettings.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_HIGHLIGHT, TOOLBAR_STATE_ENABLE_ANNOTATION_HIGHLIGHT);
        TOOLBAR_STATE_ENABLE_ANNOTATION_HIGHLIGHT_CONTINUOUS = localSettings.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_HIGHLIGHT_CONTINUOUS, TOOLBAR_STATE_ENABLE_ANNOTATION_HIGHLIGHT_CONTINUOUS);
        TOOLBAR_STATE_ENABLE_ANNOTATION_STRIKEOUT = localSettings.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_STRIKEOUT, TOOLBAR_STATE_ENABLE_ANNOTATION_STRIKEOUT);
        TOOLBAR_STATE_ENABLE_ANNOTATION_STRIKEOUT_CONTINUOUS = localSettings.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_STRIKEOUT_CONTINUOUS,
                TOOLBAR_STATE_ENABLE_ANNOTATION_STRIKEOUT_CONTINUOUS);
        TOOLBAR_STATE_ENABLE_ANNOTATION_UNDERLINE = localSettings.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_UNDERLINE, TOOLBAR_STATE_ENABLE_ANNOTATION_UNDERLINE);
        TOOLBAR_STATE_ENABLE_ANNOTATION_UNDERLINE_CONTINUOUS = localSettings.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_UNDERLINE_CONTINUOUS,
                TOOLBAR_STATE_ENABLE_ANNOTATION_UNDERLINE_CONTINUOUS);
        TOOLBAR_STATE_ENABLE_ANNOTATION_RECTANGLE = localSettings.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_RECTANGLE, TOOLBAR_STATE_ENABLE_ANNOTATION_RECTANGLE);
        TOOLBAR_STATE_ENABLE_ANNOTATION_OVAL = localSettings.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_OVAL, TOOLBAR_STATE_ENABLE_ANNOTATION_OVAL);
        TOOLBAR_STATE_ENABLE_ANNOTATION_LINE = localSettings.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_LINE, TOOLBAR_STATE_ENABLE_ANNOTATION_LINE);
        TOOLBAR_STATE_ENABLE_ANNOTATION_ARROW = localSettings.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_ARROW, TOOLBAR_STATE_ENABLE_ANNOTATION_ARROW);
        TOOLBAR_STATE_ENABLE_ANNOTATION_FILEATTACHMENT = localSettings.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_FILEATTACHMENT, TOOLBAR_STATE_ENABLE_ANNOTATION_FILEATTACHMENT);
        TOOLBAR_STATE_ENABLE_ANNOTATION_AUDIO_RECORD = localSettings.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_AUDIO_RECORD, TOOLBAR_STATE_ENABLE_ANNOTATION_AUDIO_RECORD);
    }
    
    /**
     * Text reflow view types. TEXTREFLOW_VIEWTYPE defaults to SIMPLE, which is 1.
     */
    public static final int TEXTREFLOW_VIEWTYPE_SIMPLE = 1;
    
    public static final int TEXTREFLOW_VIEWTYPE_ADVANCED = 2;
    
    
    /**
     * Appends /bookmark to the content's hashed meta folder, or returns null when hashing failed.
     * A File and its getAbsolutePath string give the same result, because the File overload passes
     * exactly that string on.
     */
    public static String bookmarkPath(Context context, File file) {
        String metaDirPath = metaDirPathForContent(context, file);
        if (metaDirPath == null) return null;
        return StringConcat.concat(metaDirPath, "/bookmark");
    }
    
    public static String bookmarkPath(Context context, String fileAbsolutePath) {
        String metaDirPath = metaDirPathForContent(context, fileAbsolutePath);
        if (metaDirPath == null) return null;
        return StringConcat.concat(metaDirPath, "/bookmark");
    }
    
    /**
     * Uses the same scheme as bookmarkPath but with /cover, so a book's bookmark and cover paths
     * sit side by side in one hashed meta folder. Neither method creates that folder.
     */
    public static String thumbnailPath(Context context, File file) {
        String metaDirPath = metaDirPathForContent(context, file);
        if (metaDirPath == null) return null;
        return StringConcat.concat(metaDirPath, "/cover");
    }
    
    public static String thumbnailPath(Context context, String fileAbsolutePath) {
        String metaDirPath = metaDirPathForContent(context, fileAbsolutePath);
        if (metaDirPath == null) return null;
        return StringConcat.concat(metaDirPath, "/cover");
    }
    
    /**
     * Returns only the path string. Neither the database file nor the root folder is created here.
     */
    public static String getCollaborationDB(Context context) {
        return PathUtils.join(new StringBuilder().append(getProgramDataRoot(context).getAbsolutePath()), File.separator, "collaboration.db");
    }
    
    /**
     * getAbsoluteFile converts to the same absolute path string that getAbsolutePath gives, so
     * this lands beside the other files in the root.
     */
    public static File getColorPickerConfigurationFile(Context context) {
        return new File(PathUtils.join(new StringBuilder().append(getProgramDataRoot(context).getAbsoluteFile()), File.separator, "colorpicker"));
    }    
    
    /**
     * With automatic term, half of the size difference is added when the next page is larger.
     * @param currentPageSize
     * @param nextPageSize
     * @return
     */
    public static float CONTINUOUS_SCROLL_PAGE_TERM(float currentPageSize, float nextPageSize) {
        // This method shares its name with the field below, and inside the body the bare name
        // means the field. Worked case: with seamless off, auto on, a current page of 800 and a
        // next page of 1000, the gap is (1000 - 800) / 2 + 5 = 105. If the next page is smaller or
        // equal, or seamless scrolling is on, the plain field value of 5 is returned.
        if (!CONTINUOUS_SCROLL_SEAMLESS && CONTINUOUS_SCROLL_PAGE_TERM_AUTO && currentPageSize < nextPageSize) {
            return (nextPageSize - currentPageSize) / 2 + CONTINUOUS_SCROLL_PAGE_TERM;
        } else {
            return CONTINUOUS_SCROLL_PAGE_TERM;
        }
    }
    
    public static int EX_CACHING_PARAM_PAGE_IMAGE_CACHE_FILE_SIZE_MB() {
        // Each EX_ getter in this group returns 0 while OPEN_METHOD_NO_CACHING is true and the raw
        // CACHING_PARAM value otherwise. For example, the page image file cache size is 1000 with
        // caching on and 0 with it off.
        return OPEN_METHOD_NO_CACHING ? 0 : CACHING_PARAM_PAGE_IMAGE_CACHE_FILE_SIZE_MB;
    }
    
    public static int EX_CACHING_PARAM_PAGE_IMAGE_CACHE_MEM_SIZE_MB() {
        return OPEN_METHOD_NO_CACHING ? 0 : CACHING_PARAM_PAGE_IMAGE_CACHE_MEM_SIZE_MB;
    }
    
    public static int EX_CACHING_PARAM_PAGE_IMAGE_CACHE_SIZE_CNT() {
        return OPEN_METHOD_NO_CACHING ? 0 : CACHING_PARAM_PAGE_IMAGE_CACHE_SIZE_CNT;
    }
    
    public static int EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_FILE_SIZE_MB() {
        return OPEN_METHOD_NO_CACHING ? 0 : CACHING_PARAM_SPLASH_IMAGE_CACHE_FILE_SIZE_MB;
    }
    
    public static int EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_MEM_SIZE_MB() {
        return OPEN_METHOD_NO_CACHING ? 0 : CACHING_PARAM_SPLASH_IMAGE_CACHE_MEM_SIZE_MB;
    }
    
    public static int EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_SIZE_CNT() {
        return OPEN_METHOD_NO_CACHING ? 0 : CACHING_PARAM_SPLASH_IMAGE_CACHE_SIZE_CNT;
    }
    
    public static int EX_CACHING_PARAM_SPLASH_IMAGE_MAX_CACHEABLE__SIZE_MB() {
        // Unlike its neighbours, this getter ignores OPEN_METHOD_NO_CACHING and always returns the
        // raw field, which is 200 by default.
        return CACHING_PARAM_SPLASH_IMAGE_MAX_CACHEABLE__SIZE_MB;
    }
    
    public static int EX_CACHING_PARAM_STREAM_CACHE_FILE_SIZE_MB() {
        // With caching on, this passes the field's default of -1 through unchanged. How a negative
        // size is handled is left to the caller.
        return OPEN_METHOD_NO_CACHING ? 0 : CACHING_PARAM_STREAM_CACHE_FILE_SIZE_MB;
    }
    
    public static int EX_CACHING_PARAM_STREAM_CACHE_MEM_SIZE_MB() {
        return OPEN_METHOD_NO_CACHING ? 0 : CACHING_PARAM_STREAM_CACHE_MEM_SIZE_MB;
    }
    
    public static int EX_CACHING_PARAM_STREAM_CACHE_SIZE_CNT() {
        return OPEN_METHOD_NO_CACHING ? 0 : CACHING_PARAM_STREAM_CACHE_SIZE_CNT;
    }
    
    public static int EX_STREAM_OPEN_CACHESIZE_MB() {
        // Works the opposite way from the getters above: no-caching mode yields a fixed 200, while
        // caching mode yields STREAM_OPEN_CACHESIZE_MB, which is 100 by default.
        return OPEN_METHOD_NO_CACHING ? 200 : STREAM_OPEN_CACHESIZE_MB;
    }
    
    /** Long Tap Properties */
    public static boolean LONGPRESS_WITH_RAW_EVENT = true;
    
    public static boolean LONGPRESSABLE_FROM_SELECTED_ANNOTATION = false;
    
    public static float SMART_INTERACTION_RATIO = 0.2f;
    
    /** Touch Event Properties */
    public static float DIP_ACCEPT_DISTANCE_HIT_ANNOTATION = 10;
    
    public static boolean USE_ANNOTION_HIT_CHEK_DISTANCE_CENTER = false;
    
    /** User Action Properties. (tap, doubletap) */
    public static boolean ENABLE_USERACTION_DOUBLETAP = false;
    
    public static boolean ENABLE_DIRECT_USER_INPUT = true;
    
    public static boolean NEW_INPUT_METHOD = false;
    
    public static boolean USE_CONTINUE_OPEN_KEYBOARD_WHEN_TAP_OTHER_INPUT_ANNOTATION = false;
    
    public static float AVAIL_VIEW_HEIGHT_RATIO_IN_DIRECT_USER_INPUT = 0.3f;
    
    public static boolean USE_TOOLBAR = true;
    
    /**
     * Set to en first, because static initializers run in textual order and this line comes before
     * the block below. The block then replaces it with the default locale's language code and
     * keeps en only if that lookup throws, which it logs.
     */
    public static String TTS_LANGUAGE = "en";
    
    static {
        try {
            TTS_LANGUAGE = Locale.getDefault().getLanguage();
        } catch (Throwable t) {
            LogUtil.e(t);
        }
    }
    
    public static float TTS_SPEECH_RATE = 1.0f;
    
    /** Header */
    public static int COLOR_32_HEADER_LINE = 0xff888888;
    
    public static int COLOR_32_HEADER_TEXT = 0xff888888;
    
    static {
        // Before Ice Cream Sandwich (API 14), both header colors are replaced by 0xffffffff at
        // class load. This block runs after the two field initializers above it, so its values
        // win.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            COLOR_32_HEADER_TEXT = 0xffffffff;
            COLOR_32_HEADER_LINE = 0xffffffff;
        }
    }
    
    public static int SIZE_DIP_HEADER_LINE_HEIGHT = 2;
    
    /** Background */
    public static int COLOR_32_BACKGROUND_LIGHT = 0xffffffff;
    
    public static int COLOR_32_TEXT_IN_LIGHT = 0xff000000;
    
    /** Text */
    public static int COLOR_32_TEXT_IN_BLACK = 0xffeeeeee;
    
    public static int COLOR_32_TEXT_PALE_IN_BLACK = 0xffaaaaaa;
    
    public static float SIZE_TEXT_NORMAL = 12;
    
    public static float SIZE_TEXT_SMALL = 10;
    
    /** Icon Button */
    public static int SIZE_DIP_ICON_CHOICE = 40;
    
    public static int SIZE_DIP_PADDING = 5;
    
    public static int SIZE_DIP_ICON = 40;
    
    public static int SIZE_DIP_ICON_LARGE = 45;
    
    /**
     * Defaults to TEXTREFLOW_VIEWTYPE_SIMPLE, which is 1. That constant is declared earlier, so no
     * forward reference arises.
     */
    public static int TEXTREFLOW_VIEWTYPE = TEXTREFLOW_VIEWTYPE_SIMPLE;
    
    @KeepName
    public static boolean PACKAGED_PDF_DOCUMENT_ENTRY_PREOPEN = false;
    
    @KeepName
    public static String PACKAGED_PDF_EXTRA_DATA = null;
    
    public static boolean SAVEAS_STREAM_AS_SAVEWRITE = false;
    
    public static boolean UIVIEW_TITLEBAR_ENABLE = false;
    
    public static boolean UIVIEW_ALWAYS_CONFIRM_FOR_LINK_EXECUTE = true;
    
    public static boolean UIVIEW_CONFIRM_LINK_ACTION = true;
    
    public static boolean UIVIEW_CONTENTS_TEXTCOPY_ENABLE = true;
    
    public static boolean UIVIEW_CONTENTS_SEND_ENABLE = true;
    
    public static boolean UIVIEW_SUPPORT_COLORDICT = true;
    
    public static boolean UIVIEW_OPENTIME_PAGESTATE_RESTORATION = true;
    
    public static final int BOOKMARK_MANAGE_MODE_EXTERNAL = 0, BOOKMARK_MANAGE_MODE_INTERNAL = 1;
    
    /**
     * Defaults to internal mode, which is 1; external mode is 0.
     */
    public static int BOOKMARK_MANAGE_MODE = BOOKMARK_MANAGE_MODE_INTERNAL;
    
    public static int PRE_RENDER_STATE_PAGE_BACKGROUND_WHITE = 0xffffffff;
    
    /** User Interaction Customize Properties */
    public static boolean NOSCROLL_MODE_PAGING_WITH_FLING = true;
    public static boolean EBOOK_MODE_PAGING_WITH_FLING = true;
    public static boolean EBOOK_MODE_PAGE_FOLDING_WITH_USER_INTERACTION = true;

    public static int UIVIEW_TOOLBAR_CURRENT_ENABLE = UIVIEW_TOOLBAR_CURRENT_ENABLE_ANNOTATION;
    
    public static boolean UIVIEW_MENU_ENABLE = false;
    
    public static boolean PRELOAD_OUTLINES_AFTER_OPEN = false;
    
    public static boolean USE_LINK = true;
    
    public static boolean USE_DEFAULT_LINK_ACTION = true;
    
    public static boolean USE_DEFAULT_LINK_ACTION_LAUNCH_EXTERN = true;
    
    public static boolean LINK_HIGHLIGHT = true;
    
    public static boolean LINK_INDICATE = true;
    
    /**
     * Written as a decimal int rather than the hex form most color fields here use; the bits form
     * the same packed color either way.
     */
    public static final int COLOR_32_FOR_LINK = 579338325;

    /** Rendering Properties */
    public static int RENDER_DEFINITION_R = 255, RENDER_DEFINITION_G = 255, RENDER_DEFINITION_B = 255;
    
    public static boolean CONTINUOUS_SCROLL_SEAMLESS_BLOCK_PAGE_OVERSCROL_WITH_CASE_VERTICAL = true;
    
    /**
     * When true, the CONTINUOUS_SCROLL_PAGE_TERM method skips the automatic extra gap and returns
     * the fixed term whatever the page sizes are.
     */
    public static boolean CONTINUOUS_SCROLL_SEAMLESS = false;
    
    public static final int CONTINUOUS_SCROLL_TYPE_NONE = 1, CONTINUOUS_SCROLL_TYPE_VERTICAL = 2, CONTINUOUS_SCROLL_TYPE_HORIZONTAL = 3;
    
    /**
     * Scroll type codes start at 1, so the int default of 0 would match none of them. That is why
     * the field is set explicitly to NONE.
     */
    public static int CONTINUOUS_SCROLL_TYPE = CONTINUOUS_SCROLL_TYPE_NONE;
    
    /**
     * The base gap that the CONTINUOUS_SCROLL_PAGE_TERM method returns, and to which it adds half
     * the size difference in auto mode.
     */
    public static float CONTINUOUS_SCROLL_PAGE_TERM = 5.f;
    
    /**
     * Enables the half-difference gap in the method above, which applies only while
     * CONTINUOUS_SCROLL_SEAMLESS is false and the next page is larger.
     */
    public static boolean CONTINUOUS_SCROLL_PAGE_TERM_AUTO = false;
    
    public static float CONTINUOUS_SCROLL_SENSITIVITY = 0.3f;
    
    public static boolean CONTINUOUS_SCROLL_DISABLE_WITH_COLUMNFITTING = true;
    
    public static boolean TRY_RENDER2BITMAP = true;
    
    public static boolean KEY_INPUT_ADVANCED_PROCESS = true;
    
    public static boolean KEY_INPUT_ADVANCED_DELETE = true;
    
    public static boolean FLATTEN_WAIT_NEWRENDER = false;
    
    public static boolean USE_EZPDFDRM_SKIP_REFERENCE = false;
    
    public static boolean USE_MULTIPLE_CONFIGURATION = false;
    
    /**
     * This is the default form input font. On a Korean default locale, the static block below
     * switches it to a path that begins with the %Fonts% token, which nothing in this class
     * expands. Any error in that block is swallowed, and this default path is kept.
     */
    public static String FORM_FIELD_INPUT_FONT_PATH = "/system/fonts/DroidSansFallback.ttf";
    
    static {
        try {
            // Only language codes are compared, so any Korean locale matches regardless of its
            // country part.
            if (Locale.KOREAN.getLanguage().equals(Locale.getDefault().getLanguage())) {
                FORM_FIELD_INPUT_FONT_PATH = "%Fonts%/NanumGothic.ttf";
            }
        } catch (Throwable t) {
        }
    }
    
    public static double ANNOTATION_BORDER_EFFECT_INTENSITY = 2;
        
    public static boolean DONT_HIGHLIGHT_READ_ONLY_FIELD = true;
    
    public static boolean ROUNDED_FORMAT_VALUE = false;
    
    public static boolean ADVANCED_FORMDATA_IMPORT_NOTIFY = true;
    
    public static long PEN_MAX_CONTENTS_LENGTH_BYTE = 0;
    
    public static boolean USE_FORMFILD_LOOKUP_SORT = true;
    
    public static boolean USE_EXPORT_CDATA_IMAGE = false;
    
    public static boolean USE_EXPORT_CDATA_ONOFF_IMAGE = false;
    
    public static boolean USE_EXPORT_TOTAL_PAGE = false;
    
    public static boolean USE_EXPORT_EMPTY_VALUE_FOR_NONE = false;
    
    public static boolean USE_SIGNATURE_TOOLKIT = false;
    
    public static boolean USE_SIGNATURE_NPKI = false;
    
    public static boolean USE_SIGNATURE_INNER_HANDLING = false;
        
    public static boolean EDUPDF_AUTODETECT = false;
    
    public static boolean USE_QUIZ = true;
    
    public static boolean QUIZ_DRAGGABLE = true;
    
    public static boolean QUIZ_CONTENTS_OPENTIME_PRE_SERVE = true;
    
    public static boolean QUIZ_SAVE_TOGGLELAYER_STATE = true;
    
    public static boolean QUIZ_SHOW_ANSWER_FOR_ONLY_INCORRECT = true;
    
    public static boolean QUIZ_SHOW_PROCESSING_DIALOG = true;
    
    public static boolean QUIZ_DRAWING_MARK_AS_BITMAP = true;
    
    public static boolean QUIZ_DRAWING_CORRECTOPTION_AS_BITMAP = true;
            
    public static boolean AUDIO_PLAY_WITH_TEXT_HIGHLIGHT = true;
    
    public static boolean AUDIO_PLAY_WITH_TEXT_HIGHLIGHT_SUBTITLE_ONLY = false;
    
    public static boolean PROGRESSIVE_IN_AUDIO_PLAY_WITH_TEXT_HIGHLIGHT = false;
    
    public static int AUDIO_TEXT_HIGHLIGHT_COLOR = 0xcceaea00;
    
    public static boolean AUDIO_TEXT_HIGHLIGHT_AS_MULTIPLY = true;
    
    public static boolean AUDIO_TEXT_HIGHLIGHT_ROUND_RECT = true;
    
    public static boolean AUDIO_TEXT_HIGHLIGHT_USE_PAGE_INFO_COLOR = false;
    
    public static boolean USE_COLUMNFIT = true;
    
    public static float COLUMN_FITTING_PADDING = 2;
    
    public static boolean COLUMN_FITTING_WITH_ROTATION = true;
    
    public static boolean USE_TOOLBAR_ITEM_FOR_SCROLL_LOCK_DEACTIVATE = true;
    
    public static boolean USE_SCROLLBAR = false;
    
    public static boolean USE_ALWAYS_VISIBLE_SCROLLBAR = false;
    
    public static boolean USE_IN_PDF_SCROLLBAR = false;
    
    public static int DEFAULT_SCROLLBAR_WIDTH_DIP = 10;
    
    public static int DEFAULT_SCROLLBAR_BACKGROUND_COLOR = -1429418804;
    
    public static int DEFAULT_SCROLLBAR_THUMB_COLOR = -1438366652;
    
    public static int DEFAULT_SCROLLBAR_HIDE_DELAY = 1000;
    
    public static boolean USE_BANNER_VIEW = false;
    
    public static boolean USE_IMAGESELECTION = false;
    
    public static boolean USE_TEXTSELECTION = true;
    
    public static boolean USE_TEXTFUNCTION_DEFAULT_COPY = true;
    
    public static final int SIZE_DIP_CURSOR = 16;
    
    /**
     * Starts equal to the 16 dip constant above, and nothing here scales it by DENSITY. At density
     * 2 it stays 16 unless reassigned, whereas dip2pixel(16) would give 32.5.
     */
    public static int SIZE_PX_CURSOR = 16;
    
    public static final float TEXTSELECTION_CURSOREVENT_SIZE_INCREASE_RATIO = 2.0f;
    
    public static int COLOR_32_FOR_TEXTSELECTION = -13395457;
    
    public static int COLOR_32_FOR_VOICEREADING = 1426080768;
    
    public static boolean USE_TEXTSELECTION_MAGNIFIER = false;
    
    public static float SIZE_DIP_MAGNIFIER_WIDTH = 200.0f;
    
    public static final int SIZE_PIXEL_MAGNIFIER_BORDER = 5;
    
    public static final int PARAGRAPH_FITING_AVAIL_HEIGHT_DIP = 30;
    
    public static boolean CACHING_PARAM_ENCRYPT_ALWAYS = true;
    
    /**
     * This is the main switch read by the EX_ caching getters. Turning it on zeroes their sizes
     * and counts, except the splash max-cacheable size, and raises EX_STREAM_OPEN_CACHESIZE_MB to
     * a fixed 200.
     */
    public static boolean OPEN_METHOD_NO_CACHING = false;
    
    public static long FILECACHE_STORAGE_FREESPACE_LIMIT_MB = 200;
    
    public static int STREAM_OPEN_CACHESIZE_MB = 100;
    
    public static int CACHING_PARAM_SPLASH_IMAGE_MAX_CACHEABLE__SIZE_MB = 200;
    
    /**
     * These are the raw cache limits. The EX_ getters are the ones that apply
     * OPEN_METHOD_NO_CACHING to them, so values read directly from these fields do not reflect
     * that switch.
     */
    public static int CACHING_PARAM_PAGE_IMAGE_CACHE_SIZE_CNT = 20000;
    
    public static int CACHING_PARAM_PAGE_IMAGE_CACHE_MEM_SIZE_MB = 20;
    
    public static int CACHING_PARAM_PAGE_IMAGE_CACHE_FILE_SIZE_MB = 1000;
    
    public static int CACHING_PARAM_SPLASH_IMAGE_CACHE_SIZE_CNT = 30;
    
    public static int CACHING_PARAM_SPLASH_IMAGE_CACHE_MEM_SIZE_MB = 20;
    
    public static int CACHING_PARAM_SPLASH_IMAGE_CACHE_FILE_SIZE_MB = 300;
    
    public static int CACHING_PARAM_STREAM_CACHE_SIZE_CNT = 60;
    
    public static int CACHING_PARAM_STREAM_CACHE_MEM_SIZE_MB = 100;
    
    public static int CACHING_PARAM_STREAM_CACHE_FILE_SIZE_MB = -1;
    
    public static boolean CACHING_TILE_STARTADJ = true;
    
    public static boolean FAST_URL_OPEN_USE_TEMP_DOC = false;
    
    public static boolean RENDERDATA_MAANGE_JOIN_FINALIZE = false;
    
    public static long PROHIBIT_USER_INTERACTION_TIMEOUT = 5000;
    
    public static long HIGH_PRIORITY_WORKING_THAN_RENDER_TIMEOUT = 30000;
    
    public static String PDFVIEW_INNER_FACTORY_CLASS = null;
    
    public static boolean RENDER_WITH_SURFACEVIEW = true;
    
    public static boolean SWITCH_INNER_SURFACE_WITH_REGENERATE = true;
    
    public static boolean RENDER_WITH_PARSER_LIBRARY_MULTITHREAD = true;
    
    public static boolean RENDER_PAGEBOX = false;
    
    public static boolean PRIDICTION_LAST_ZOOMING_STATE = false;
    
    public static boolean DOUBLE_PAGE_VIEWING = false;
    
    public static boolean USE_DOUBLE_PAGE_VIEWING = false;
    
    public static boolean DOUBLE_PAGE_COVER_EXISTS = true;
    
    public static int DIRECT_INPUT_CURSOR_BLINK_TERM = 50;
                                                            
    public static boolean DIRECT_INPUT_CURSOR_BLINK = true;
    
    public static boolean OTHERPAGE_TILEWORK = false;
                                                            
    public static boolean LQ_PRERENDER = true;
    
    public static boolean LQ_PRERENDER_IN_FASTOPEN = false;
    
    public static int LQ_PAGEIMAGE_PREPARE_WORKCOUNT_FORWARD_FROM_SHOWN = 10;
    
    public static int LQ_PAGEIMAGE_PREPARE_WORKCOUNT_BACKWARD_FROM_SHOWN = 5;
    
    public static int LQ_PAGEIMAGE_PREPARE_COUNT_IN_MEMORY = 10;
    
    public static boolean USE_NRDS = false;
        
    public static int TILE_DATA_CACHING_MAX_ZOOM_COUNT = 2;
    
    public static int TILE_DATA_CACHING_MAX_PAGE_COUNT = 4;
    
    public static boolean DUPLICATED_CACHING_ON_TILE_DATA_NATIVE_MANAGE = true;
    
    public static boolean PRERENDER_CURRENTPAGE_TILE = true;
    
    public static boolean PRERENDER_NEXTPAGE_TILE = true;
    
    public static boolean NATIVE_FILE_CACHING_FOR_TILE_EXTRA = true;
    
    public static int NATIVE_FILE_CACHING_FOR_TILE_COUNTLIMIT_PER_PAGE = 4;
    
    public static int NATIVE_FILE_CACHING_FOR_TILE_SIZE_FAULT_IGNORE_ADJ = 2;
    
    public static int FORWARD_BASIC_PAGE_FILE_CACHE = 3;
    
    public static boolean CACHING_CURRENT_BASIC_ONLY = true;
    
    public static boolean DONT_MEMORY_CACHE_BAGIC_IN_ZOOM = false;
    
    public static boolean USE_TILE_RENDERING_SMALL = false;
    
    public static boolean USE_TILE_RENDERING_VERTICAL = true;
    
    public static float TILESIZE_RATIO_FOR_DISPLAYRESOLUTION = 1.0f;
    
    public static boolean TRY_FIND_CACHED_TILE = true;
    
    public static boolean NO_BLOCK_IN_NO_EBOOKMODE_BASIC_RENDER = true;
    
    public static boolean USE_TOP_LAYER_ANNOTATION = false;
    
    public static boolean USE_SPEC_PAGE_LAYOUT = false;
    
    public static boolean USE_FORCE_LAYER_TYPE_SOFTWARE = false;
    
    public static boolean USE_ONE_LAYER_ANNOTATION_EXCEPT_MARKUP = false;
    
    public static long SUBTHREAD_RENDER_TIMEOUT = 5000;
    
    public static boolean USE_EBOOK_MODE = false;
    
    public static boolean EBOOK_MODE_FULLPAGE_INTERACTION = true;
    
    public static boolean EBOOK_MODE_MAGAZINE_LAYOUT = false;
    
    public static boolean USE_EBOOK_DEFAULT_FRAMEWORK = true;
    
    public static String PAGE_CURLING_PROCESSOR_FACTORY_CLASS = null;
    
    public static final float PAGE_FOLDING_TOLERANCE = 1.0f;
    
    public static final float PAGE_FOLDING_GRADIANT_AMOUNT = 20.0f;
    
    public static float PAGE_FOLDING_ACTIVATE_TOLERANCE = 0;
    
    public static boolean PAGE_FOLDING_FADE = true;
    
    public static float PAGE_FOLDING_ACTIVATE_AREA_PERCENT = 0.2f;

    public static boolean PAGE_FOLDING_REFLECTION = false;
    
    public static int PAGE_FOLDING_REFLECTION_ALPHA = 40;
    
    public static float PAGE_FOLDING_STEP1_EASING_BOOST = 2.5f;
    
    public static float PAGE_FOLDING_SP_STEP1_EASING = 0.05f;
    
    public static float PAGE_FOLDING_SP_STEP2_EASING = 0.3f;
    
    public static float PAGE_FOLDING_DP_STEP1_EASING = 0.05f;
    
    public static float PAGE_FOLDING_DP_STEP2_EASING = 0.3f;
    
    public static boolean USE_VIEW_MODE = false;
    
    public static boolean NIGHTMODE = false;
    
    /**
     * Line height is a percentage, so 150 means one and a half times.
     */
    public static int NIGHTMODE_LINE_HEIGHT_PERCENT = 150;
    
    /**
     * Night mode colors are stored as separate components. With these defaults, the text
     * components are all 255 and the background components are all 0.
     */
    public static int NIGHTMODE_FONT_COLOR_R = 255;
    
    public static int NIGHTMODE_FONT_COLOR_G = 255;
    
    public static int NIGHTMODE_FONT_COLOR_B = 255;
    
    public static int NIGHTMODE_BG_COLOR_R = 0;
    
    public static int NIGHTMODE_BG_COLOR_G = 0;
    
    public static int NIGHTMODE_BG_COLOR_B = 0;
    
    public static int THUMBVIEW_VERTICAL_SPACING_DIP = 10;
    
    public static int THUMBVIEW_HORIZONTAL_SPACING_DIP = 5;
    
    public static int THUMBVIEW_ITEM_WIDTH_DIP = 90;
    
    public static int THUMBVIEW_ITEM_HEIGHT_DIP = 130;
    
    public static int THUMBVIEW_PADDING_DIP = 2;
    
    public static boolean USE_SMART_NAVIGATION = false;
    
    public static boolean USE_CONTEXTMENU_LISTENER = true;
    
    public static boolean GROUPING_CONTEXTMENU_ADDANNOTATION_FOR_SELECTEDTEXT = true;
    
    public static int SIZE_DIP_CONTEXTMENU_TEXT = 14;
    
    public static int COLOR_RGB_CONTEXTMENU_BACKGROUND = 0x000000;
    
    public static int COLOR_ARGB_CONTEXTMENU_TEXT_DEACTIVATED = 0xffffffff;
    
    public static int COLOR_ARGB_CONTEXTMENU_TEXT_ACTIVATED = 0xfff7d07e;
    
    public static boolean TOOLBAR_ANNOTATION_DIRECT_EXPAND = true;
    
    /**
     * These are first-run toolbar states. applyLocalSetting restores saved values for this flag
     * and for most flags below, but not for TOOLBAR_STATE_ENABLE_EDIT.
     */
    public static boolean TOOLBAR_STATE_ANNOTATION_EXPAND = true;
    
    public static boolean TOOLBAR_STATE_ENABLE_EDIT = true;
    
    public static boolean TOOLBAR_STATE_ENABLE_SIGN = true;
    
    public static boolean TOOLBAR_STATE_ENABLE_SCRAP_RIGHTANGLED = false;
    
    public static boolean TOOLBAR_STATE_ENABLE_SCRAP_FREE = false;
    
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_LIST = true;
    
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_NOTE = true;
    
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_FILEATTACHMENT = true;
    
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_FREEHAND = true;
    
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE_SPEN_DRAW = false;
    
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE_DRAW = true;
    
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_TEXTBOX = true;
    
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_TYPEWRITER = true;
    
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE = true;
    
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_HIGHLIGHT = true;
    
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_HIGHLIGHT_CONTINUOUS = true;
    
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_STRIKEOUT = true;
    
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_STRIKEOUT_CONTINUOUS = true;
    
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_UNDERLINE = true;
    
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_UNDERLINE_CONTINUOUS = true;
    
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_RECTANGLE = true;
    
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_OVAL = true;
    
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_LINE = true;
    
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_ARROW = true;
    
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_AUDIO_RECORD = true;
    
    public static int SIZE_DIP_TOOLBAR = 30;
    
    public static float OPACITY_TOOLBAR = 1.f;
    
    public static int SIZE_DIP_MAIN_MENU_TEXT = 22;
    
    public static int COLOR_32_MENU_DEACTIVATED = 0xff000000;
    
    public static int COLOR_32_MENU_ACTIVATED = 0xff2e7663;
    
    public static boolean ATOOLBAR_STYLE_FLAT = true;
    
    public static int COLOR_32_ATOOLBAR_BG = DrawUtil.applyAlpha(0x230c00, 178);
    
    public static boolean USE_ANNOTATION_ALPHA_IN_COLORPICKER = false;
    
    public static String DEFAULT_ANNOTATION_ARROW_HEADTYPE_START = "OpenArrow";
    
    public static String DEFAULT_ANNOTATION_ARROW_HEADTYPE_END = "None";
    
    /**
     * True on API 11 (Honeycomb) and later. It is fixed once at class load from
     * Build.VERSION.SDK_INT, so reading it later gives no fresh check.
     */
    public static boolean DND_POSSIBLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    
    public static boolean USE_SCRAP = false;
    
    public static boolean SCRAP_MAINTAIN_HISTORY = false;
    
    public static int SCRAP_THUMBNAIL_SIZE = 200;
    
    public static boolean SCRAP_DIM_UNSCRAPED_AREA = false;
    
    public static int COLOR32_AREASELECTION_DRAWING_STROKE = -13388315;
    
    public static int COLOR32_AREASELECTION_DRAWING_FILL = 1144239589;
    
    public static int COLOR32_AREASELECTION_DRAWING_OUT_FILL = -2004318072;
    
    public static boolean USE_COLLABORATION = false;
    
    public static boolean USE_JAVASCRIPT = false;
    
    public static boolean XFDF_EXPORTTIME_DONT_LOOKUP_ANNOTATIONS_WITH_FASTOPEN = false;
    
    public static boolean XFDF_STAMP_INCLUDE_IMAGE_DATA = false;
    
    public static boolean INSTANT_DELETE_EMPTY_TYPEWRITER = true;
    
    public static boolean BETA_FREEHAND_DRAWING_CALLBACK_IN_DOUBLEPAGE_VIEWING = false;
    
    public static boolean URL_DOWNLOAD_OPEN_CANCELABLE = true;
    
    public static final float ANNOTATION_FREETEXT_EXPAND_VERTICAL_ADJ = 1.0f;
    
    public static boolean ANNOTATION_FREETEXT_BOUNDS_DECREASABLE_FOR_TEXT_FIT = true;
    
    public static boolean USE_ANNOTATION_FREETEXT_AUTOFIT_WHEN_INVISIBLE = true;
    
    public static float NOZOOM_ANNOTATION_DEFAULT_ZOOMRATE = 1.3f;
                                                                
    public static int ANNOTATION_LOOKUP_WIDGET_FAILOVER_COUNT = 3;
    
    public static long ANNOTATION_LOOKUP_WIDGET_FAILOVER_TERM = 100;
    
    public static boolean USE_ANNOTATION = true;
    
    public static boolean USE_ANNOTATION_HANDLE = true;
    
    public static boolean USE_ANNOTATION_CONTEXTMENU = true;

    public static boolean USE_ANNOTATION_ADD_CONTEXTMENU = false;
    
    public static boolean USE_ANNOTATION_OPEN = true;
    
    public static boolean FORCE_USE_ANNOTATION_OPEN_FOR_FREETEXT_ANNOTATION = true;
    
    public static boolean FORCE_USE_ANNOTATION_OPEN_FOR_TEXT_ANNOTATION = true;
    
    public static boolean USE_ANNOTATION_REPLY = false;
    
    public static boolean USE_ANNOTATION_CREATE_HIGHLIGHT = true;

    public static boolean USE_ANNOTATION_CREATE_UNDERLINE = true;
    
    public static boolean USE_ANNOTATION_CREATE_STRIKEOUT = true;
    
    public static boolean USE_ANNOTATION_CREATE_FREEHAND = true;
    
    public static String CLASS_ANNOTATION_CREATE_FREEHAND_FOR_EINK = null;
    
    public static boolean USE_ANNOTATION_CREATE_FILEATTACHMENT = false;
    
    public static boolean USE_ANNOTATION_CREATE_NOTE = true;
    
    public static boolean USE_ANNOTATION_CREATE_RECTANGLE = true;
    
    public static boolean USE_ANNOTATION_CREATE_REDACT = false;
    
    public static boolean USE_ANNOTATION_CREATE_OVAL = true;
    
    public static boolean USE_ANNOTATION_CREATE_LINE = true;
    
    public static boolean USE_ANNOTATION_CREATE_TEXTBOX = true;
    
    public static boolean USE_ANNOTATION_CREATE_MEASURE = false;
    
    public static boolean USE_ANNOTATION_CREATE_POLYGON = false;
    
    public static boolean USE_ANNOTATION_ROTATION_POLYGON = false;
    
    public static boolean USE_ANNOTATION_ROTATION_EDIT_POLYGON = false;
    
    public static boolean USE_ANNOTATION_CREATE_POLYGON_MARKX = false;
    
    public static boolean USE_ANNOTATION_EFFCET_CLOUDY = false;
    
    public static boolean USE_ANNOTATION_TYPEWRITER = false;
    
    public static boolean USE_ANNOTATION_CREATE_TYPEWRITER = false;
    
    public static boolean USE_ANNOTATION_CREATE_IMAGE = false;
    
    public static boolean USE_ANNOTATION_CREATE_IMAGE_EXTRA_PNG = false;
    
    public static boolean USE_ANNOTATION_CREATE_IMAGE_DRAW = false;
    
    public static boolean ANNOTATION_IMAGE_DRAW_USE_SPENSDK_IF_POSSIBLE = false;
    
    /**
     * ARGB_8888 stores 4 bytes per pixel with full alpha, so a 1000 by 1000 drawing takes
     * 4,000,000 bytes, about 4 MB.
     */
    public static Bitmap.Config ANNOTATION_IMAGE_DRAW_BITMAPCONFIG = Bitmap.Config.ARGB_8888;
    
    public static boolean USE_ANNOTATION_CREATE_AUDIO_RECORD = false;
    
    public static boolean USE_ANNOTATION_CONTENTS_PREVIEW = false;
    
    /**
     * Open types are numbered 1 to 3, and ANNOTATION_CONTENTS_OPENTYPE defaults to the dialog
     * type, which is 3.
     */
    public static final int ANNOTATION_CONTENTS_OPENTYPE_ACTIVITY = 1, ANNOTATION_CONTENTS_OPENTYPE_POPUP = 2, ANNOTATION_CONTENTS_OPENTYPE_DIALOG = 3;
    
    public static int ANNOTATION_CONTENTS_OPENTYPE = ANNOTATION_CONTENTS_OPENTYPE_DIALOG;
    
    public static boolean USE_ANNOTATION_CONTEXTMENU_DELETE = true;
    
    public static boolean USE_ANNOTATION_CONTEXTMENU_PROPERTIES = false;
    
    public static boolean USE_ANNOTATION_CONTEXTMENU_FLATTEN = false;
    
    public static boolean USE_ANNOTATION_CONTEXTMENU_CANCEL = false;
    
    public static boolean ANNOTATION_SELECTION_HIGHLIGHT = true;
    
    public static boolean ANNOTATION_SELECTION_HIGHLIGHT_DASH = false;
    
    public static boolean ANNOTATION_SELECTION_FREEHAND = true;
    
    public static boolean ANNOTATION_RENDER_PREDRAW_FREEHAND = false;
    
    public static boolean UNUSE_ANNOTATION_CONTENTS_PREVIEW_FOR_FREETEXT_ANNOTATION = true;
    
    public static boolean UNUSE_ANNOTATION_CONTENTS_PREVIEW_FOR_INK_ANNOTATION = false;
    
    public static boolean UNUSE_ANNOTATION_CONTENTS_PREVIEW_FOR_HIGHLIGHT_ANNOTATION = false;
    
    public static boolean UNUSE_ANNOTATION_CONTENTS_PREVIEW_FOR_UNDERLINE_ANNOTATION = false;
    
    public static boolean UNUSE_ANNOTATION_CONTENTS_PREVIEW_FOR_STRIKEOUT_ANNOTATION = false;
    
    public static boolean UNUSE_ANNOTATION_CONTENTS_PREVIEW_FOR_TEXT_ANNOTATION = false;
    
    public static float SIZE_DIP_ANNOTATION_CONTENTS_PREVIEW_TEXTSIZE = 10.0f;
    
    public static boolean USE_ANNOTATION_LIST_ON_TOOLBAR = false;
    
    public static boolean SAVE_ANNOTATION_IMMEDIATELY = false;
    
    public static boolean SAVE_ANNOTATION_ON_EXPORT = true;
    
    public static boolean SELECT_ANNOTATION_AFTER_ADDED = true;
    
    public static boolean EXPORT_ANNOTATION_CONTENTS_AS_RICHTEXT = false;
    
    public static int ANNOTATION_BORDERSTYLE = 1;
    
    public static double[] ANNOTATION_LINEDASHPATTERN = null;
    
    public static String ANNOTATION_FILEATTACHMENT_NAME = "Paperclip";
    
    public static int ANNOTATION_COLOR_FILEATTACHMENT = -472214;
    
    /**
     * applyLocalSetting restores this name. It also restores the color, width, inner-color and
     * font-size fields for note, freehand, figure, textbox, highlight, underline, strikeout,
     * polygon and redact below. The file attachment color above and the measure fields are not
     * restored.
     */
    public static String ANNOTATION_NOTE_NAME = "Note";
    
    public static int ANNOTATION_COLOR_NOTE = -472214;
    
    public static String ANNOTATION_SUBJECT_FREEHAND_CUSTOM = null;
    
    public static int ANNOTATION_COLOR_FREEHAND = -13421773;
    
    public static float ANNOTATION_BORDERWIDTH_FREEHAND = 3.0f;
    
    public static int ANNOTATION_COLOR_FIGURE = -30720;
    
    public static boolean ANNOTATION_COLOR_FIGURE_INNER_EXISTS = false;
    
    public static int ANNOTATION_COLOR_FIGURE_INNER = 35071;
    
    public static float ANNOTATION_BORDERWIDTH_FIGURE = 3.0f;
    
    public static int ANNOTATION_COLOR_TEXTBOX = -30720;
    
    public static boolean ANNOTATION_COLOR_TEXTBOX_INNER_EXISTS = false;
    
    public static int ANNOTATION_COLOR_TEXTBOX_INNER = 35071;
    
    public static float ANNOTATION_BORDERWIDTH_TEXTBOX = 3.0f;
    
    public static float ANNOTATION_FONTSIZE_TEXTBOX = 12.0f;
    
    public static int ANNOTATION_COLOR_TEXT_TEXTBOX = -30720;
    
    /**
     * Uses the platform Color.YELLOW constant. A saved highlight color replaces it when
     * applyLocalSetting runs.
     */
    public static int ANNOTATION_COLOR_HIGHLIGHT = Color.YELLOW;
    
    public static int ANNOTATION_COLOR_UNDERLINE = -13421773;
    
    public static int ANNOTATION_COLOR_STRIKEOUT = -13421773;
    
    public static int ANNOTATION_CONTENTS_PREVIEW_LIMIT = 200;
    
    public static int ANNOTATION_COLOR_POLYGON = -30720;
    
    public static float ANNOTATION_BORDERWIDTH_POLYGON = 3.0f;
    
    public static boolean ANNOTATION_COLOR_POLYGON_INNER_EXISTS = false;
    
    public static int ANNOTATION_COLOR_POLYGON_INNER = 35071;
    
    public static int ANNOTATION_COLOR_REDACT = -855703552;
    
    public static float ANNOTATION_BORDERWIDTH_REDACT = 3.0f;
    
    public static boolean ANNOTATION_COLOR_REDACT_INNER_EXISTS = true;
    
    public static int ANNOTATION_COLOR_REDACT_INNER = 16776960;
    
    public static float ANNOTATION_FONTSIZE_REDACT = 0.0f;
    
    public static int ANNOTATION_COLOR_REDACT_TEXT = 0;
    
    public static int ANNOTATION_COLOR_REDACT_BLACKMARK = -1;
    
    public static float ANNOTATION_BORDERWIDTH_MEASURE = 3.0f;
    
    public static int ANNOTATION_COLOR_MEASURE_STANDARD = -30720;
    
    public static int ANNOTATION_COLOR_MEASURE = -65400;
    
    public static float ANNOTATION_FONTSIZE_MEASURE = 20.0f;
    
    public static int ANNOTATION_MEASURE_STANDARD_VLUE = 1000;
    
    public static int SIZE_DIP_ANNOTATION_CONTEXTMENU_AREA_TOP_MARGIN = 0;
    
    public static boolean ANNOTATION_AUTHOR_EDITABLE = true;
    
    public static boolean ANNOTATION_AUTHOR_VISIBLE = true;
    
    public static boolean SUPPORT_INOTE = false;
    
    public static boolean SUPPORT_HEBREW = true;
    
    public static boolean PALM_REJECTION = false;
    
    public static boolean PAGEMOVE_WITH_PALM_REJECTION = false;
    
    public static boolean ADJUST_MARKED_AREA_FOR_TEXT = false;
    
    public static long ANNOTATION_APPEARENCE_UPDATE_REQ_POOLING_TERM = 200;
    
    public static boolean PAGE_CHANGE_TRY_TIME_LOOKUP_ANNOTATION = true;
    
    /** Annotation List */
    public static boolean ANNOTATION_LIST_MENU_COLLAPSE = true;
    
    public static boolean USE_ANNOTATION_LIST_EXPORT = true;
    
    public static boolean ANNOTATION_EXPORT_FORCE_NM_GENERATION = true;
    
    public static int ANNOTATION_CLEAR_TOLERANCE = 30;
    
    public static boolean USE_ANNOTATION_PAGE_ACTION_BY_OBJECT = false;

    public static float USE_ANNOTATION_PAGE_ACTION_BY_OBJECT_AMOUT = 0.7f;
    
    public static boolean USE_ANNOTATION_TAPPED_EFFECT_ADVANCED = false;
    
    public static boolean USE_COMBO_WIDGET_DISPLAY_ARROW = true;
    
    public static boolean USE_COMBO_WIDGET_DISPLAY_ARROW_ADVANCED = false;
    
    public static boolean USE_FREE_TEXT_ANNOTATION_HINT = false; 
    
    public static boolean DEFAULT_ANNOTATION_REDACT_REPEAT = true;
    
    public static String DEFAULT_ANNOTATION_REDACT_OVERLAY_TEXT = "X";
    
    /** MEDIA */
    public static boolean USE_MEDIA_CONTROL_TOOLBAR = true;
    
    public static boolean USE_MEDIA_CONTROL_TOOLBAR_WITH_OPTION = true;
    
    public static boolean USE_MEDIA_CONTROL_TOOLBAR_WITH_TEXT_HIGHLIGHT = false;
    
    public static boolean USE_MEDIA_ADVANCED_CONTROL_TOOLBAR = false;
    
    public static boolean USE_MEDIA_ADVANCED_CONTROL_TOOLBAR_DRAG_DROP = false;
    
    public static boolean USE_MEDIA_ADVANCED_CONTROL_TOOLBAR_FOR_VIDEO = false;
    
    public static boolean USE_MEDIA_ADVANCED_CONTROL_TOOLBAR_FOR_SOUND = false;
        
    public static boolean USE_VIDEO_TAP_STOP = true;
    
    public static boolean MEDIA_ALL_CLOSE_WHEN_PAGE_CHNAGE = false;
    
    public static boolean SUPPORT_BGM = false;
    
    public static boolean USE_BGM = true;
    
    public static boolean USE_SINGLE_EACH_MEDIA_HANDLE = false;
    
    public static boolean USE_MULTIPLE_MEDIA_HANDLE = false;
    
    public static boolean USE_MEDIA_SUBTITLE_AUTO_SCROLL = false;
    
    public static boolean USE_MEDIA_SUBTITLE_AUTO_ZOOM = true;
    
    public static boolean USE_MEDIA_EXTERN_RESOURCE = false;
    
    public static String DEFAULT_MEDIA_EXTERN_RESOURCE_PREFIX = "replace://";
    
    public static boolean USE_IN_PDF_DOWNLOAD = false;
    
    public static String DEFAULT_IN_PDF_DOWNLOAD_PATH = null;
        
    public static boolean USE_IN_PDF_LEFT_TOP_ALIGN = false;
    
    public static boolean USE_SYNC_CONCURRENT_ANIMATION_OBJECT = false;
    
    public static boolean USE_MUTIT_SURFACEVIEW_WITH_ZORDER = true;
    
    public static boolean USE_ANIMATION_SHOW_AFTER_FRAME_PREPARED = true;
    
    public static boolean USE_BASIC_BACKGROUND_RENDERING = true;
    
    public static boolean USE_PRESENTER_MODE = false;
    
    public static boolean USE_PRESENTER_AUTO_ZOOM = false;
    
    public static boolean USE_PAGE_TRANSFORM = false;

    public static boolean USE_PAGE_TRANSFORM_PUNCH = false;
    
    public static boolean USE_NATIVE_IMAGE_STREAM_FOR_ALPHA = true;
    
    public static boolean USE_NATIVE_IMAGE_STREAM_FOR_RGB = true;
    
    public static boolean USE_FAST_IMAGE_COMPRESS = false;
    
    public static boolean USE_FORM = true;
    
    public static boolean FORM_RADIOFIELD_TOGGLE_ENABLE = true;
                                                                
    public static boolean FORM_PUSH_PRE_AFFECT = true;
    
    public static boolean FORMDATA_XML_INCLUDE_IMAGE_BUTTON_FIELD_DATA = false;
    
    public static boolean ENABLE_FORMFIELD_TAP_ACTION = true;
    
    public static boolean SAVE_FORMFIELD_IMMEDIATELY = true;
                                                                
    public static int COLOR_32_FORMFIELD_REQUIRED = 0x33ad4b0a;
    
    public static int COLOR_32_FORMFIELD = 0x33059d7b;
    
    /**
     * This is a boxed Boolean, unlike the primitive flags around it. It can therefore be assigned
     * null, and unboxing a null value throws NullPointerException.
     */
    public static Boolean USE_FORMFIELD_SAME_TITLE = Boolean.FALSE;
    
    public static String POSTFIX_FORMFIELD_IGNORE = null;
    
    public static boolean FIELDWORK_NEW_HANDLE = true;
                                                        
    public static boolean FIELD_FORMATTING_WITH_KOREAN_STYLE = false;
        
    @Deprecated
    public static String LANGUAGE_KO = "ko";
    
    @Deprecated
    public static String LANGUAGE_EN = "en";

    @Deprecated
    public static String CURRENT_LANGUAGE = "en";
            
    public static boolean BACKGROUND_TRANSPARENT = false;
    
    public static int DEFAULT_BACKGROUND_COLOR_R = 0x00;
    
    public static int DEFAULT_BACKGROUND_COLOR_G = 0x00;
    
    public static int DEFAULT_BACKGROUND_COLOR_B = 0x00;
    
    /**
     * The initial value is copied from LibConstant, in this same package, when the class loads.
     */
    public static int DEFAULT_BOOK_READ_DIRECTION = LibConstant.BOOK_READ_DIRECTION_FOLLOW_VIEW_PREFERENCE;
    
    public static boolean DEFAULT_BOOK_READ_DIRECTION_WITH_LANGUAGE = false;
        
    public static boolean SAVE_LASTEST_READED_STATE = false;
    
    public static int COLOR_32_FOR_SELECTED_BOUNDS = 0x88bbbb00;
    
    public static int COLOR_32_FOR_SEARCH = 0x88ff7700;
    
    public static int COLOR_32_FOR_OUTLINE_TEXT = 0xffffffff;
    
    public static boolean TEXT_SEARCH_INCLUDE_TEXT = false;
    
    public static int TEXT_SEARCH_INCLUDE_TEXT_WORD_INDEX_COUNT = 0;
    
    public static final int TEXT_SEARCH_THREAD_PRIORITY = 2;
    
    public static boolean ACCEPT_RENDER_MODE_CHANGE = true;
    
    /** TextToSpeech */
    public static boolean USE_TTS = false;
    
    public static boolean USE_EXTRACT_DATA = true;
    
    public static boolean USE_NOVIEW_LIBRARY = true;
        
}
