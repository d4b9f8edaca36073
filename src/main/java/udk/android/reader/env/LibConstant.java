/*
 * Gathers shared constants: integer codes for book reading direction, string keys for per-PDF
 * settings and for app-wide preferences covering TTS, annotation styles, toolbar tool states and
 * signing, a delimiter for a stored TTS exception list, and integer view IDs. The class has no
 * methods; other code reads the fields directly, so a key's string value, not its field name, is
 * what gets stored and looked up.
 */
package udk.android.reader.env;

public class LibConstant {
    
    /**
     * A one-character prefix, so a startsWith test on it matches every name that begins with an
     * underscore.
     */
    public static final String     DELETABLE_TEMPDIR_PREFIX                         = "_";
    
    // reading
    public static final int        BOOK_READ_DIRECTION_FOLLOW_DEFAULT_SETTING       = 0;
    public static final int        BOOK_READ_DIRECTION_LEFT_TO_RIGHT                = 1;
    public static final int        BOOK_READ_DIRECTION_RIGHT_TO_LEFT                = 2;
    /**
     * Direction codes 0 to 2 are consecutive while this one is 9, leaving 3 to 8 unassigned; a
     * range check such as value <= 2 leaves it out, so compare against these fields instead.
     */
    public static final int        BOOK_READ_DIRECTION_FOLLOW_VIEW_PREFERENCE       = 9;
    
    // pdf base conf key
    public static final String     PDF_CONFKEY_BOOK_READ_DIRECTION                  = "bookreaddirection";
    /**
     * Per-PDF keys are lowercase words without separators or prefix, unlike the app-wide keys
     * below, which all start with conf_.
     */
    public static final String     PDF_CONFKEY_TOTALPAGE                            = "totalpage";
    /**
     * The lastread keys share one prefix, one key for each part of the saved reading state:
     * column, double-page layout and cover, force fit, page, time, x, y and zoom.
     */
    public static final String     PDF_CONFKEY_LAST_READ_COLUMN                     = "lastreadcolumn";
    public static final String     PDF_CONFKEY_LAST_READ_DOUBLEPAGE                 = "lastreaddoublepage";
    public static final String     PDF_CONFKEY_LAST_READ_DOUBLEPAGE_COVEREXISTS     = "lastreaddoublepagecoverexists";
    /**
     * The stored string is lastreadforefit, which differs from the field name, so code must go
     * through this field rather than build the key from the name; changing the string would leave
     * values saved under it unreachable through this field.
     */
    public static final String     PDF_CONFKEY_LAST_READ_FORCEFIT                   = "lastreadforefit";
    public static final String     PDF_CONFKEY_LAST_READ_PAGE                       = "lastreadpage";
    public static final String     PDF_CONFKEY_LAST_READ_TIME                       = "lastreadtime";
    public static final String     PDF_CONFKEY_LAST_READ_X                          = "lastreadx";
    public static final String     PDF_CONFKEY_LAST_READ_Y                          = "lastready";
    public static final String     PDF_CONFKEY_LAST_READ_ZOOM                       = "lastreadzoom";
    /**
     * A negative value, so it cannot be confused with any zero or positive number stored in the
     * same place.
     */
    public static final int        PDF_CONFVALUE_LAST_READ_COLUMNFIT_DEACTIVATED    = -1;
    
    // tts
    public static final String     PDF_CONFKEY_TTS_EXCEPTIONS                       = "ttsexceptions";
    /**
     * A four-character delimiter with no regex metacharacters, so String.split with it matches the
     * text literally; an entry that itself contains this sequence would come back split in two.
     */
    public static final String     PDF_CONFDELIM_TTS_EXCEPTIONS                     = "#DM@";
    
    // view
    public static int IDCURSOR	= 0x40000002;
    
    // app base conf key
    public static String GLOBAL_CONFKEY_TTS_SPEECH_RATE                                          = "conf_tts_speech_rate";
    /**
     * These app-wide keys are public static but not final, so an assignment anywhere changes the
     * key every later reader uses, and they are not compile-time constants, so they cannot serve
     * as switch case labels.
     */
    public static String GLOBAL_CONFKEY_TTS_LANGUAGE                                             = "conf_tts_language";
    
    public static String GLOBAL_CONFKEY_ANNOTATION_AUTHOR                                        = "conf_annotation_author";
    public static String GLOBAL_CONFKEY_ANNOTATION_NOTE_NAME                                     = "conf_annotation_note_name";
    
    /**
     * Font size keys exist only for the textbox and redact annotation types.
     */
    public static String GLOBAL_CONFKEY_ANNOTATION_FONTSIZE_TEXTBOX                              = "conf_annotation_fontsize_textbox";
    
    public static String GLOBAL_CONFKEY_ANNOTATION_FONTSIZE_REDACT                               = "conf_annotation_fontsize_redact";
    
    /**
     * Border width keys cover figure, freehand, polygon, redact and textbox; highlight, strikeout,
     * underline and note have only colour keys.
     */
    public static String GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_FIGURE                            = "conf_annotation_borderwidth_figure";
    public static String GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_FREEHAND                          = "conf_annotation_borderwidth_freehand";
    public static String GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_POLYGON                           = "conf_annotation_borderwidth_polygon";
    public static String GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_REDACT                            = "conf_annotation_borderwidth_redact";
    public static String GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_TEXTBOX                           = "conf_annotation_borderwidth_textbox";
    
    /**
     * Figure, polygon, textbox and redact colours each come as a set of three keys: the main
     * colour, an _inner_exists key and an _inner key.
     */
    public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_FIGURE                                  = "conf_annotation_color_figure";
    public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_FIGURE_INNER_EXISTS                     = "conf_annotation_color_figure_inner_exists";
    public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_FIGURE_INNER                            = "conf_annotation_color_figure_inner";
    
    public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_FREEHAND                                = "conf_annotation_color_freehand";
    
    public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_HIGHLIGHT                               = "conf_annotation_color_highlight";
    
    public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_POLYGON                                 = "conf_annotation_color_polygon";
    public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_POLYGON_INNER_EXISTS                    = "conf_annotation_color_polygon_inner_exists";
    public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_POLYGON_INNER                           = "conf_annotation_color_polygon_inner";
    
    public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_STRIKEOUT                               = "conf_annotation_color_strikeout";
    
    public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_UNDERLINE                               = "conf_annotation_color_underline";
    
    public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_TEXTBOX                                 = "conf_annotation_color_textbox";
    public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_TEXTBOX_INNER_EXISTS                    = "conf_annotation_color_textbox_inner_exists";
    public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_TEXTBOX_INNER                           = "conf_annotation_color_textbox_inner";
    
    /**
     * The stored string reads colortext with no underscore between the words, unlike the field
     * name, so lookups must use this field rather than a string assembled from it.
     */
    public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_TEXT_TEXTBOX                            = "conf_annotation_colortext_textbox";
    
    public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_REDACT                                  = "conf_annotation_color_redact";
    public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_REDACT_INNER_EXISTS                     = "conf_annotation_color_redact_inner_exists";
    public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_REDACT_INNER                            = "conf_annotation_color_redact_inner";
    /**
     * Redact adds two colour keys beyond its set of three, one for text and one for the black
     * mark.
     */
    public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_REDACT_TEXT                             = "conf_annotation_color_redact_text";
    public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_REDACT_BLACKMARK                        = "conf_annotation_color_redact_blackmark";
    
    public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_NOTE                                    = "conf_annotation_color_note";
    
    /**
     * All toolbar keys start with conf_toolbar_state_; every one after this expand key continues
     * with enable_ and a single tool name, giving one key per tool.
     */
    public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ANNOTATION_EXPAND                          = "conf_toolbar_state_annotation_expand";
    public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_NOTE                     = "conf_toolbar_state_enable_annotation_note";
    public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_AUDIO_RECORD             = "conf_toolbar_state_enable_annotation_audio_record";
    public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_FREEHAND                 = "conf_toolbar_state_enable_annotation_freehand";
    public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_RECTANGLE                = "conf_toolbar_state_enable_annotation_rectangle";
    public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_OVAL                     = "conf_toolbar_state_enable_annotation_oval";
    public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_LINE                     = "conf_toolbar_state_enable_annotation_line";
    public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_ARROW                    = "conf_toolbar_state_enable_annotation_arrow";
    public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_HIGHLIGHT                = "conf_toolbar_state_enable_annotation_highlight";
    public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_STRIKEOUT                = "conf_toolbar_state_enable_annotation_strikeout";
    public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_UNDERLINE                = "conf_toolbar_state_enable_annotation_underline";
    public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_HIGHLIGHT_CONTINUOUS     = "conf_toolbar_state_enable_annotation_highlight_continuous";
    public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_STRIKEOUT_CONTINUOUS     = "conf_toolbar_state_enable_annotation_strikeout_continuous";
    public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_UNDERLINE_CONTINUOUS     = "conf_toolbar_state_enable_annotation_underline_continuous";
    public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_TEXTBOX                  = "conf_toolbar_state_enable_annotation_textbox";
    public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_LIST                     = "conf_toolbar_state_enable_annotation_list";
    public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_FILEATTACHMENT           = "conf_toolbar_state_enable_annotation_fileattachment";
    public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE                    = "conf_toolbar_state_enable_annotation_image";
    public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE_SPEN_DRAW          = "conf_toolbar_state_enable_annotation_image_spen_draw";
    public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE_DRAW               = "conf_toolbar_state_enable_annotation_image_draw";
    public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_TYPEWRITER               = "conf_toolbar_state_enable_annotation_typewriter";
    public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_SIGN                                = "conf_toolbar_state_enable_sign";
    public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_SCRAP_FREE                          = "conf_toolbar_state_enable_scrap_free";
    public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_SCRAP_RIGHTANGLED                   = "conf_toolbar_state_enable_scrap_rightangled";
    /**
     * The only app-wide key here for signing; it sits with the toolbar keys but shares none of
     * their prefix.
     */
    public static String GLOBAL_CONFKEY_SIGNATURE_LAST_USED_CERT_PATH                            = "conf_signature_last_used_cert_path";
    
    
    /**
     * These IDs are final compile-time constants, unlike IDCURSOR above, so they can be used in
     * switch case labels; the three values are consecutive from 0x40000000.
     */
    public static final int        ID_VIDEO_PLAYER_IN_PDFVIEW                                    = 0x40000000;
    public static final int        ID_INDEPENDENT_SOUND_CONTROL_TOOLBAR_IN_PDFVIEW               = 0x40000001;
    public static final int        ID_INDEPENDENT_VIDEO_CONTROL_TOOLBAR_IN_PDFVIEW               = 0x40000002;
    
}
