/*
 * Wraps one action of an open PDF, held as a native process handle plus an action handle, and
 * reads its properties through native calls keyed by that pair. Instances come from the static
 * factories, which look up an annotation's action (optionally for one trigger key), or from
 * getNextActions for chained actions. Each instance records the document's open-time uid, so
 * isValid rejects it once the PDF is closed or reopened, and dispose releases the native handle
 * and zeroes the stored handles. The media helpers turn the action's content into a Uri, either by
 * writing an embedded stream to a local file (unzipping zipped HTML) or by resolving an external
 * URI. getActionDraft separately parses a script string of the form command(args) into an
 * ActionDraft.
 */
package udk.android.reader.pdf.action;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import udk.android.code.KeepName;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.reader.res.Message;
import udk.android.reader.view.pdf.ReplaceContentData;
import udk.android.util.AndroidFileUtil;
import udk.android.util.AssignChecker;
import udk.android.util.CloseUtil;
import udk.android.util.LogUtil;
import udk.android.util.PDFUtil;
import udk.android.util.ZipUtil;

/*
 * Wraps a native action handle. The handle is released with dispose().
 */
@KeepName
public class Action {

    /**
     * Trigger keys for additional actions. fromAnnotation passes its additionalAction string to
     * the native lookup, and null there selects the annotation's main action.
     */
    public static final String ADDITIONAL_ACTION_PAGE_OPEN = "PO";
    public static final String ADDITIONAL_ACTION_PAGE_CLOSE = "PC";
    public static final String ADDITIONAL_ACTION_PAGE_VISIBLE = "PV";
    public static final String ADDITIONAL_ACTION_PAGE_INVISIBLE = "PI";
    public static final String ADDITIONAL_ACTION_DOWN = "D";
    public static final String ADDITIONAL_ACTION_UP = "U";
    public static final String ADDITIONAL_ACTION_FOCUS = "Fo";
    public static final String ADDITIONAL_ACTION_BLUR = "Bl";

    /**
     * Action kind codes, compared against the value that actionGetType returns into kind. isValid
     * accepts any kind greater than zero.
     */
    public static final int KIND_GOTO = 1;
    public static final int KIND_GOTO_R = 2;
    public static final int KIND_LAUNCH = 3;
    public static final int KIND_URI = 4;
    public static final int KIND_NAMED = 5;
    public static final int KIND_MOVIE = 6;
    public static final int KIND_RENDITION = 7;
    public static final int KIND_SOUND = 8;
    public static final int KIND_SIGN = 9;
    public static final int KIND_ARTICLE = 10;
    public static final int KIND_SLIDEIMAGES = 11;
    public static final int KIND_MEDIAEXECUTE = 12;
    public static final int KIND_JAVASCRIPT = 13;
    public static final int KIND_HIDE = 14;
    public static final int KIND_SUBMITFORM = 15;
    public static final int KIND_RESETFORM = 16;
    public static final int KIND_FILEATTACHMENT = 17;
    public static final int KIND_SETOCGSTATE = 18;

    /**
     * Sits apart from the 1 to 18 sequence above.
     */
    public static final int KIND_UNKNOWN = 100;

    /* Named Action list */
    public static final String ACTION_NAME_NEXT_PAGE = "NextPage";

    public static final String ACTION_NAME_PREV_PAGE = "PrevPage";

    public static final String ACTION_NAME_FIRST_PAGE = "FirstPage";

    public static final String ACTION_NAME_LAST_PAGE = "LastPage";

    /**
     * Custom named actions, alongside the standard page-navigation names above.
     */
    public static final String ACTION_NAME_RECORD_VOICE = "ezpdf_record_voice";

    public static final String ACTION_NAME_CHECK_ANSWERS = "ezpdf_check_answers";

    public static final String ACTION_NAME_CLEAR_ANSWERS = "ezpdf_clear_answers";

    public static final String ACTION_NAME_RESET_PAGE = "ezpdf_reset_page";

    public static final String ACTION_NAME_KTAP_OPEN_ALL = "ezpdf_ktap_open_all";

    public static final String ACTION_NAME_KTAP_CLOSE_ALL = "ezpdf_ktap_close_all";

    public static final String ACTION_NAME_CLOSE_DOC = "ezpdf_close_doc";
    /**
     * Several command strings repeat values defined elsewhere in this class. The draft previous
     * and next page values equal the named-action and rich-media ones, and the draft play and
     * audio values equal the rich-media ones, so a string comparison against one constant also
     * matches its twin.
     */
    public static final String ACTION_COMMAND_ACTIONDRAFT_GOTO_PAGE = "ezpdf_goto_page";
    public static final String ACTION_COMMAND_ACTIONDRAFT_CONTROL_AUDIO = "ezpdf_control_audio";
    public static final String ACTION_COMMAND_ACTIONDRAFT_PLAY_ANNOT = "ezpdf_play_annot";
    public static final String ACTION_COMMAND_ACTIONDRAFT_PLAY_PARENT = "ezpdf_play_parent";
    public static final String ACTION_COMMAND_ACTIONDRAFT_PREV_PAGE = "PrevPage";
    public static final String ACTION_COMMAND_ACTIONDRAFT_NEXT_PAGE = "NextPage";

    /* MULTIMEDIA control command */
    public static final String ACTION_COMMAND_MULTIMEDIA_PLAY = "multimedia_play";
    public static final String ACTION_COMMAND_MULTIMEDIA_PAUSE = "multimedia_pause";
    public static final String ACTION_COMMAND_MULTIMEDIA_SEEK = "ezpdf_media_seek";
    public static final String ACTION_COMMAND_MULTIMEDIA_CLOSE = "multimedia_close";

    public static final String ACTION_COMMAND_RICHMEDIA_PLAY = "ezpdf_play_annot";

    public static final String ACTION_COMMAND_RICHMEDIA_STOP = "ezpdf_stop_annot";

    public static final String ACTION_COMMAND_RICHMEDIA_CONTROL_AUDIO = "ezpdf_control_audio";

    public static final String ACTION_COMMAND_RICHMEDIA_NEXT_PAGE = "NextPage";
    public static final String ACTION_COMMAND_RICHMEDIA_PREV_PAGE = "PrevPage";

    /**
     * Operation codes for comparing with getRenditionOP().
     */
    public static final int RENDITION_OP_DEFAULT = 0;
    public static final int RENDITION_OP_STOP = 1;
    public static final int RENDITION_OP_PAUSE = 2;
    public static final int RENDITION_OP_RESUME = 3;
    public static final int RENDITION_OP_PLAY = 4;

    /**
     * File-name prefix for embedded media that getMediaContentUri writes out.
     */
    public static final String MEDIAFILE_SAVE_PREFIX = "ezm_";

    /**
     * Process handle of the PDF when this object was built. isValid requires that it still equals
     * pdf.getProcHandle().
     */
    private int procHandle;
    private int hAction; // native action handle, released by dispose()
    /**
     * Read once from native code in the constructor and never refreshed.
     */
    private int kind;
    private PDF pdf;
    /**
     * Null when built by fromAnnotationWithLockState. getScreen and getScreenRect then have no
     * fallback annotation.
     */
    private ActionCaller caller;
    private String additionalAction;
    /**
     * Stored only for callers. Nothing in this class reads it.
     */
    private boolean invokedFromUserTap;
    /**
     * Per-instance monitor that serialises getMediaContentUri, so two calls on the same Action do
     * not write the same media file at once.
     */
    private Object lockForContentStreamAccess;
    private String actionFor; // 이 Action이 처리되는 PDF 또는 doc이 살아 있는지? 확인 용도로 사용된다.

    private Action(int procHandle, int hAction, PDF pdf, ActionCaller caller, String additionalAction) {
        this.procHandle = procHandle;
        this.hAction = hAction;
        // Queried even when hAction is 0, as getEmptyAction does. Such an object then fails
        // isValid because hAction must be positive.
        this.kind = actionGetType(procHandle, hAction);
        this.pdf = pdf;
        this.actionFor = pdf.getUnsafeUidForOpenTime();
        this.caller = caller;
        this.additionalAction = additionalAction;
        lockForContentStreamAccess = new Object();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Release happens only while isValid holds. Zeroing procHandle makes every later dispose and
     * isValid call return early, so the handle is released at most once per object.
     */
    public void dispose() {
        if (isValid()) {
            actionReleaseActionHandle(procHandle, hAction);
            hAction = 0;
            procHandle = 0;
            actionFor = null;
        }
    }

    /**
     * Builds an Action with handle 0, only if the annotation's ref number is still found among its
     * page's annotations. Returns null otherwise. The page annotation lock covers the lookup and
     * is released before returning.
     */
    public static Action getEmptyAction(PDF pdf, Annotation caller, String additionalAction) {
        Action emptyAction = null;
        pdf.annotLockAnnotsInPageSL(caller.getPage());
        int annotIndex = pdf.annotFindAnnot(caller.getRefNo());
        if (annotIndex >= 0) {
            int procHandle = pdf.getProcHandle();
            emptyAction = new Action(procHandle, 0, pdf, caller, additionalAction);
        }
        pdf.annotUnlockAnnotsInPageSL();
        return emptyAction;
    }

    /**
     * Last fallback for the media file name in getMediaContentUri.
     */
    private int getActionRef() {
        return Action.this.actionGetActionRefNo(procHandle, hAction);
    }

    /**
     * Locks the caller page's annotations, maps the annotation's ref number to its current index,
     * and asks native code for the action handle. Returns null when the annotation is gone or the
     * handle is not positive.
     */
    public static Action fromAnnotation(PDF pdf, Annotation caller, String additionalAction /*nullable*/) {
        Action action = null;
        pdf.annotLockAnnotsInPageSL(caller.getPage());
        int annotIndex = pdf.annotFindAnnot(caller.getRefNo());
        if (annotIndex >= 0) {
            int procHandle = pdf.getProcHandle();
            int handle = Action.actionGetAnnotationActionHandle(procHandle, annotIndex, additionalAction);
            if (handle > 0) action = new Action(procHandle, handle, pdf, caller, additionalAction);
        }
        pdf.annotUnlockAnnotsInPageSL();
        return action;
    }

    // Unlike fromAnnotation(), this does not lock the annotations of the page itself.
    public static Action fromAnnotationWithLockState(PDF pdf, int annotIndex) {
        Action action = null;
        int procHandle = pdf.getProcHandle();
        int handle = Action.actionGetAnnotationActionHandle(procHandle, annotIndex, null);
        if (handle > 0) action = new Action(procHandle, handle, pdf, null, null);
        return action;
    }

    /**
     * Trims, then removes every double and single quote, including inner ones. For example "
     * 'it's' " becomes "its". Null or empty input gives null.
     */
    private static String getStringFormArgument(String argument) {
        if (TextUtils.isEmpty(argument)) return null;
        else return argument.trim().replaceAll("\"", "").replaceAll("'", "");
    }

    /**
     * Parses text such as play(2, 'v1', '%'), which yields command "play", pId 2, target "v1" and
     * arg replaced by currentAction's params. Text without both parentheses becomes a command with
     * pId 0 and null target and arg. Any exception is logged and returns null.
     */
    public static ActionDraft getActionDraft(String javaScript, ActionDraft currentAction) {
        if (TextUtils.isEmpty(javaScript)) return null;
        else {
            try {
                String command = javaScript;
                int pId = 0;
                String target = null;
                String arg = null;

                // Both characters must appear somewhere. Text like ")x(" passes this check, but
                // substring then throws and the method returns null.
                if (javaScript.contains("(") && javaScript.contains(")")) {
                    command = javaScript.substring(0, javaScript.indexOf("(")).trim();
                    // Spans from the first "(" to the last ")", so nested parentheses stay inside
                    // the argument text.
                    String argumentString = javaScript.substring(javaScript.indexOf("(")+1, javaScript.lastIndexOf(")"));
                    // A plain comma split that ignores quotes. go('a,b') therefore gives two
                    // arguments, target "a" and arg "b". Four or more arguments leave target and
                    // arg null.
                    String[] arguments = argumentString.split(",");
                    if (arguments != null) {
                        if (arguments.length == 1) arg = Action.getStringFormArgument(arguments[0]);
                        else if (arguments.length == 2) {
                            target = Action.getStringFormArgument(arguments[0]);
                            arg = Action.getStringFormArgument(arguments[1]);
                        }
                        else if (arguments.length == 3) {
                            // A non-numeric first argument throws NumberFormatException, which the
                            // catch below turns into a null result.
                            pId = Integer.parseInt(arguments[0].trim());
                            target = Action.getStringFormArgument(arguments[1]);
                            arg = Action.getStringFormArgument(arguments[2]);
                        }

                        // "%" stands for the params of the current draft
                        if (currentAction != null && "%".equals(arg)) {
                            arg = currentAction.getParams();
                        }
                    }
                }

                return new ActionDraft(command, pId, target, arg);
            }
            catch (Exception e) {
                LogUtil.e(e);
            }
            return null;
        }
    }

    public String getAdditionalAction() {
        return additionalAction;
    }

    public ActionCaller getCaller() {
        return caller;
    }

    public String getContentType() {
        return Action.this.actionGetContentType(procHandle, hAction);
    }

    public int getDestPage() {
        return Action.this.actionGetDestPage(procHandle, hAction);
    }

    /**
     * Uses a replacement URI only when external media resources are enabled, the caller is an
     * Annotation, its replace index is within the list, and the entry's URI is non-empty. With
     * index 2, a list of size 3 uses entry 2, while a list of size 2 falls through to the native
     * URI.
     */
    public String getDestURI() {
        if (LibConfiguration.USE_MEDIA_EXTERN_RESOURCE) {
            if (caller instanceof Annotation) {
                int replaceIndex = ((Annotation) caller).getReplaceIndex();
                if (replaceIndex >= 0) {
                    List<ReplaceContentData> replaceList = pdf.getActionContentReplaceList();
                    if (replaceList != null && replaceIndex <= replaceList.size() - 1) {
                        ReplaceContentData replaceContentData = replaceList.get(replaceIndex);
                        if (!TextUtils.isEmpty(replaceContentData.getDestURI()))
                            return replaceContentData.getDestURI();
                    }
                }
            }
        }
        return Action.this.actionGetDestURI(procHandle, hAction);
    }

    /**
     * Converts the PDF date string with PDFUtil. Any conversion or native error is logged and
     * gives null.
     */
    public Date getFileCreationDate() {
        Date date = null;
        try {
            date = PDFUtil.toDate(Action.this.actionGetFileCreationDate(procHandle, hAction));
        }
        catch (Exception e) {
            LogUtil.e(e);
        }
        return date;
    }

    public String getFileDesc() {
        return Action.this.actionGetFileDesc(procHandle, hAction);
    }

    public Date getFileModDate() {
        Date date = null;
        try {
            date = PDFUtil.toDate(Action.this.actionGetFileModDate(procHandle, hAction));
        }
        catch (Exception e) {
            LogUtil.e(e);
        }
        return date;
    }

    public long getFileSize() {
        return Action.this.actionGetFileSize(procHandle, hAction);
    }

    public String getJavaScript() {
        return Action.this.actionGetJavaScript(procHandle, hAction);
    }

    public int getKind() {
        return kind;
    }

    /**
     * Delegates to the native overload with the same name.
     */
    public boolean getLinkHideGetHide() {
        return getLinkHideGetHide(this.procHandle, this.hAction);
    }

    public String getMediaClipName() {
        return Action.this.actionGetMediaClipName(procHandle, hAction);
    }

    private int getMediaClipRef() {
        return Action.this.actionGetMediaClipRef(procHandle, hAction);
    }

    /**
     * Embedded streams go to a local file, and the file's Uri is returned (or that of its unzipped
     * folder). Without a stream, destURI is returned as a web Uri or a path resolved against the
     * PDF's folder. If writeToFile is false and the file was never written, a Uri to the absent
     * file is still returned.
     */
    public Uri getMediaContentUri(Context context, boolean writeToFile) {
        synchronized (lockForContentStreamAccess) {
            String destURI = getDestURI();
            if (hasContentStream()) {   // embedded content stream
                String extension = "unknown";

                // Uses the URI's extension only when the last dot comes after the last slash or
                // backslash and is not the final character. For example "media/clip.mp4" gives
                // "mp4", while "dir.v2/clip" falls back to "avi" for movie or rendition kinds and
                // "unknown" otherwise.
                if (AssignChecker.isAssigned(destURI) && destURI.lastIndexOf('.') > Math.max(destURI.lastIndexOf('/'), destURI.lastIndexOf('\\')) && !destURI.endsWith(".")) extension = destURI.substring(destURI.lastIndexOf('.') + 1);
                else if (AssignChecker.in(kind, new int[]{Action.KIND_RENDITION, Action.KIND_MOVIE})) extension = "avi";

                // The name key falls back from screen ref, to media file ref, to the action's own
                // ref number, taking the first one that is at least 1.
                int screenRef = getScreenRef();
                if (screenRef < 1)
                    screenRef = getMediaFileRef();
                if (screenRef < 1)
                    screenRef = getActionRef();
                // Includes the open-time uid, so media from different openings of documents do not
                // share a file. Example: prefix + uid + "_12.mp4".
                String fileName = MEDIAFILE_SAVE_PREFIX + pdf.getUnsafeUidForOpenTime() + "_" + screenRef + "." + extension;
                String savePath;
                // The internal files directory is used only with the config flag, a non-null
                // context and an SDK below 24. Otherwise the PDF's media temp folder is used and
                // created if missing.
                boolean useInnerDir = LibConfiguration.USE_INNER_FILEDIR_FOR_PROGRAM_DATA_ROOT && context != null && Build.VERSION.SDK_INT < 24;
                if (useInnerDir) {
                    savePath = context.getFilesDir().getAbsolutePath() + File.separator + fileName;
                }
                else {
                    File saveFolder = new File(pdf.getMediaTempPath());
                    if (!saveFolder.exists()) saveFolder.mkdirs();
                    savePath = saveFolder.getAbsolutePath() + "/" + fileName;
                }

                File mediaFile = new File(savePath);
                // An existing file is reused as is and never rewritten. When writing is requested
                // but the file exists, control goes to the else-if below.
                if (writeToFile && !mediaFile.exists()) {
                    // Write to mediaFile
                    FileOutputStream fos = null;
                    try {
                        if (useInnerDir) {
                            // openFileOutput writes into the app's files directory, which is the
                            // same file savePath names.
                            fos = context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
                        }
                        else {
                            fos = new FileOutputStream(mediaFile);
                        }
                        writeContentToStream(fos);
                    } catch (IOException e) {
                        LogUtil.e(e);
                        CloseUtil.close(fos);
                        fos = null;
                        mediaFile.delete();
                        mediaFile = null;
                    } finally {
                        CloseUtil.close(fos);
                    }
                    if (mediaFile != null && mediaFile.exists()) AndroidFileUtil.sync(mediaFile.getAbsolutePath());

                    // Zipped HTML is unpacked into a sibling folder named with a ".ext" suffix,
                    // and that folder's Uri is returned. If unzipping fails, the zip file's Uri is
                    // returned instead.
                    if (mediaFile != null && mediaFile.exists() && "application/vnd.ezpdf.zip-html".equals(getContentType())) {
                        // zip 형식의 html이라면 zip의 압축을 해제한다.
                        try {
                            File extractedDerectory = new File(mediaFile.getAbsolutePath() + ".ext");
                            ZipUtil.unzip(mediaFile, extractedDerectory);
                            mediaFile = extractedDerectory;
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                    }
                } else if (mediaFile.exists() && "application/vnd.ezpdf.zip-html".equals(getContentType())) {
                    // 이미 압축 해제된 폴더가 있으면 그것을 사용한다.
                    File extractedDerectory = new File(mediaFile.getAbsolutePath() + ".ext");
                    if (extractedDerectory.exists()) mediaFile = extractedDerectory;
                }

                return (mediaFile != null) ? Uri.fromFile(mediaFile) : null;
            } else {   // for external Content
                // Without an embedded stream, an empty destination gives null.
                if (AssignChecker.isEmpty(destURI)) return null;
                else {
                    // The scheme test ignores case, and web URIs are returned without change.
                    if (destURI.toLowerCase().startsWith("http://") || destURI.toLowerCase().startsWith("https://"))
                        return Uri.parse(destURI);
                    else {
                        // A path not starting with the separator is tried under the PDF's folder
                        // and used only if that file exists. For example, with /sdcard/docs/a.pdf,
                        // "media/x.mp3" becomes /sdcard/docs/media/x.mp3. Otherwise the original
                        // string is parsed as is.
                        if (!destURI.startsWith(File.separator) && pdf.getFilePath() != null) {
                            // 상대 경로는 PDF 파일이 있는 폴더를 기준으로 찾는다.
                            File relativeFile = new File(new File(pdf.getFilePath()).getParentFile() + File.separator + destURI);
                            if (relativeFile.exists())
                                destURI = relativeFile.getAbsolutePath();
                        }
                        return Uri.parse(destURI);
                    }
                }
            }
        }
    }

    public String getMediaExecuteCommand() {
        return actionGetActionScript(procHandle, hAction);
    }

    /**
     * Resolves the script's destination ref among the annotations already looked up on the
     * caller's page. Gives null when the ref is not positive or no lookup entry matches.
     */
    public Annotation getMediaExecuteDestAnnotation() {
        Annotation annotation = null;
        int destAnnotHandle = actionGetActionScriptDestRef(procHandle, hAction);
        if (destAnnotHandle > 0) {
            PDF pdf = this.pdf;
            annotation = pdf.getAnnotationService().findFromLookuped(caller.getPage(), destAnnotHandle);
        }
        return annotation;
    }

    public double[] getMediaSection() {
        return actionGetMediaSection(procHandle, hAction);
    }

    /**
     * Returns null when there are no subtitles. Entries with a negative page or no media range are
     * skipped, so the list can also be empty.
     */
    public List<MediaSubtitleInfo> getMediaSubtitleInfos() {
        int count = actionGetNumRenditionSubtitles(procHandle, hAction);
        if (count < 1) return null;
        else {
            List<MediaSubtitleInfo> list = new ArrayList<>();
            for (int subtitleNo = 0; subtitleNo < count; subtitleNo++) {
                int[] range = actionGetRenditionSubtitleMediaRange(procHandle, hAction, subtitleNo);
                int subtitlePage = actionGetRenditionSubtitlePage(procHandle, hAction, subtitleNo);
                double[] pathPoints = actionGetRenditionSubtitlePathPoints(procHandle, hAction, subtitleNo);
                String text = actionGetRenditionSubtitleText(procHandle, hAction, subtitleNo);
                if (subtitlePage < 0 || range == null) continue;
                else {
                    int bgColor = actionGetRenditionSubtitleColor(procHandle, hAction, subtitleNo);
                    // Path points, when present, are converted into quadrangle selections on the
                    // subtitle's own page. The highlight colour comes from the PDF, not from the
                    // action.
                    MediaSubtitleInfo info = new MediaSubtitleInfo(subtitlePage,
                            (pathPoints == null) ? null : pdf.toQuadrangleSelectionsList(subtitlePage, pathPoints),
                            range[0], range[1], text, bgColor, pdf.getPageSubtitleHighlightColor());

                    int animationNo = actionGetRenditionSubtitleAnimationRefNum(procHandle, hAction, subtitleNo);
                    // Animation details are attached only for a nonzero animation ref.
                    if (animationNo != 0) {
                        int delayDuration = actionGetRenditionSubtitleAnimationDuration(procHandle, hAction, subtitleNo);
                        info.setAnimationInfo(new MediaSubtitleInfo.AnimationInfo(animationNo, delayDuration));
                    }

                    list.add(info);
                }
            }
            return list;
        }
    }

    /**
     * Falls back from the destination URI, to the clip name, to the shared no-title message.
     */
    public String getMediaTitle() {
        String title = getDestURI();
        if (AssignChecker.isEmpty(title)) title = getMediaClipName();
        if (AssignChecker.isEmpty(title)) title = Message.NO_TITLE;

        return title;
    }

    /**
     * Each child with a positive handle becomes its own Action with the same caller and no trigger
     * key. Each one holds its own native handle, which its dispose call releases.
     */
    public List<Action> getNextActions() {
        List<Action> list = new ArrayList<>();
        int childCount = actionGetNextActionCount(procHandle, hAction);
        for (int index = 0; index < childCount; index++) {
            int childHandle = actionGetNextActionHandle(procHandle, hAction, index);
            if (childHandle > 0) {
                Action childAction = new Action(procHandle, childHandle, pdf, caller, null);
                list.add(childAction);
            }
        }
        return list;
    }

    public int getRenditionAnimationRef(int animationIndex) {
        return actionGetRenditionAnimationRefNum(procHandle, hAction, animationIndex);
    }

    public String getRenditionName() {
        return actionGetRenditionName(procHandle, hAction);
    }

    public int getRenditionOP() {
        return actionGetRenditionOP(procHandle, hAction);
    }

    public double getRenditionRepeatCount() {
        return actionGetRenditionRepeatCount(procHandle, hAction);
    }

    public int getRenditionWinHeight() {
        return actionGetRenditionWinHeight(procHandle, hAction);
    }

    public int getRenditionWinPos() {
        return actionGetRenditionWinPos(procHandle, hAction);
    }

    public int getRenditionWinWidth() {
        return actionGetRenditionWinWidth(procHandle, hAction);
    }

    /**
     * Makes sure the page's annotations have been looked up, then searches the lookup cache and
     * falls back to an instant native fetch. With no screen ref, the calling annotation is used
     * when the caller is an Annotation.
     */
    public Annotation getScreen(int pageIndex) {
        Annotation screenAnnot = null;
        int screenRef = actionGetScreenRef(procHandle, hAction);
        if (screenRef > 0) {
            AnnotationService service = pdf.getAnnotationService();
            if (!service.isAnnotationsLookupProcessed(pageIndex)) {
                service.lookupAnnotations(pageIndex);
            }
            screenAnnot = pdf.getAnnotationService().findFromLookuped(pageIndex, screenRef);
            if (screenAnnot == null) screenAnnot = pdf.instantGetAnnotation(pageIndex, screenRef);
        }
        else if (caller instanceof Annotation) screenAnnot = (Annotation) caller;
        return screenAnnot;
    }

    private int getScreenRef() {
        return Action.this.actionGetScreenRef(procHandle, hAction);
    }

	private int getMediaFileRef() {
		return Action.this.actionGetMediaFileRef(procHandle, hAction);
	}

    /**
     * Components range from 0 to 1 and are scaled to 0 to 255, fully opaque. For example (1, 0.5,
     * 0) becomes argb(255, 255, 127, 0). Any negative component means there is no colour and gives
     * null.
     */
    public Integer getScreenColor() {
        double[] rgb = Action.this.actionGetScreenColor(procHandle, hAction);
        return ((rgb != null) && (rgb[0] >= 0 && rgb[1] >= 0 && rgb[2] >= 0)) ? Color.argb(255, (int) (rgb[0] * 255), (int) (rgb[1] * 255), (int) (rgb[2] * 255)) : null;
    }

    public int getScreenMode() {
        return Action.this.actionGetScreenMode(procHandle, hAction);
    }

    /**
     * Resolves the screen annotation the same way getScreen does, then returns its area at the
     * given zoom, or null when nothing is found.
     */
    public RectF getScreenRect(int page, float zoom) {
        RectF screenRect = null;
        Annotation screenAnnot = null;
        int screenRef = actionGetScreenRef(procHandle, hAction);
        if (screenRef > 0) {
            AnnotationService service = pdf.getAnnotationService();
            if (!service.isAnnotationsLookupProcessed(page)) {
                service.lookupAnnotations(page);
            }
            screenAnnot = pdf.getAnnotationService().findFromLookuped(page, screenRef);
            if (screenAnnot == null) screenAnnot = pdf.instantGetAnnotation(page, screenRef);
        }
        else if (caller instanceof Annotation) screenAnnot = (Annotation) caller;

        if (screenAnnot != null) {
            screenRect = screenAnnot.area(zoom);
        }
        return screenRect;
    }

    public boolean hasContentStream() {
        return Action.this.actionHasStream(procHandle, hAction);
    }

    public boolean hasRenditionController() {
        return Action.this.actionHasRenditionController(procHandle, hAction);
    }

    /**
     * Checks in order: sound kind, a content type containing "audio", then the MIME type guessed
     * from the destination URI's extension. The content-type test is case-sensitive, and the
     * guessed MIME type is lower-cased first.
     */
    public boolean isAudio() {
        boolean retVal = false;

        if (kind == Action.KIND_SOUND) retVal = true;
        else {
            String contentType = getContentType();
            if (contentType != null && contentType.indexOf("audio") > -1)
                retVal = true;
            else {
                String destUri = getDestURI();
                if (destUri != null) {
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(destUri));
                    if (AssignChecker.isAssigned(mimeType) && mimeType.toLowerCase().indexOf("audio") > -1) retVal = true;
                }
            }
        }

        return retVal;
    }

    public boolean isInvokedFromUserTap() {
        return invokedFromUserTap;
    }

    public boolean isMultimedia() {
        return AssignChecker.in(kind, new int[]{Action.KIND_MOVIE, Action.KIND_SOUND, Action.KIND_RENDITION});
    }

    public boolean isScreenColorExists() {
        return getScreenColor() != null;
    }

    /**
     * The order of the checks matters. After dispose, procHandle is 0, so evaluation stops before
     * actionFor, which is then null, is dereferenced. A reopened PDF gets a new open-time uid,
     * which fails the last check.
     */
    public boolean isValid() {
        return (
                (kind > 0) &&
                        (procHandle != 0 && procHandle == pdf.getProcHandle()) &&
                        (hAction > 0) &&
                        (pdf.isOpened()) &&
                        (actionFor.equals(pdf.getUnsafeUidForOpenTime()))
        );
    }

    /**
     * Sound actions are never treated as video, even when their content type says video.
     */
    public boolean isVideo() {
        boolean retVal = false;

        if (kind == Action.KIND_SOUND) retVal = false;
        else {
            String contentType = getContentType();
            if (contentType != null && contentType.indexOf("video") > -1)
                retVal = true;
            else {
                String destUri = getDestURI();
                if (destUri != null) {
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(destUri));
                    if (AssignChecker.isAssigned(mimeType) && mimeType.toLowerCase().indexOf("video") > -1) retVal = true;
                }
            }
        }

        return retVal;
    }

    public void setAdditionalAction(String additionalAction) {
        this.additionalAction = additionalAction;
    }

    public void setInvokedFromUserTap(boolean invokedFromUserTap) {
        this.invokedFromUserTap = invokedFromUserTap;
    }

    /**
     * The stream is unlocked even if reading fails. Flush runs only after a successful read, and
     * the caller still owns and closes outputStream.
     */
    public void writeContentToStream(OutputStream outputStream) throws IOException {
        int stmHandle = actionLockStream(procHandle, hAction);
        try {
            pdf.readFromStream(stmHandle, outputStream, false);
        } finally {
            actionUnlockStream(procHandle, stmHandle);
        }
        outputStream.flush();
    }

    /**
     * Every instance native takes the stored handle pair, and the public wrappers pass it without
     * checking isValid first.
     */
    private native int actionGetType(int procHandle, int actionHandle);
    private native int actionGetDestPage(int procHandle, int actionHandle);
    private native String actionGetDestURI(int procHandle, int actionHandle);
    private native int actionGetMediaClipRef(int procHandle, int actionHandle);

    private native int actionGetMediaFileRef(int procHandle, int actionHandle);
    
    private native int actionGetScreenRef(int procHandle, int actionHandle);
    private native int actionGetRenditionRef(int procHandle, int actionHandle);
    private native int actionGetActionRefNo(int procHandle, int actionHandle);

    private native String actionGetMediaClipName(int procHandle, int actionHandle);
    private native double[] actionGetMediaSection(int procHandle, int actionHandle);

	private native String actionGetContentType(int procHandle, int actionHandle);
    private native boolean actionHasStream(int procHandle, int actionHandle);
    private native int actionLockStream(int procHandle, int actionHandle);
    private native int actionUnlockStream(int procHandle, int actionHandle);

	private native String actionGetFileDesc(int procHandle, int actionHandle);
    private native String actionGetFileCreationDate(int procHandle, int actionHandle);
	private native String actionGetFileModDate(int procHandle, int actionHandle);
    private native long actionGetFileSize(int procHandle, int actionHandle);

    private native double[] actionGetScreenColor(int procHandle, int actionHandle);

    private native int actionGetScreenMode(int procHandle, int actionHandle);
    private native String actionGetActionScript(int procHandle, int actionHandle);
    private native int actionGetActionScriptDestRef(int procHandle, int actionHandle);
    private native String actionGetRenditionName(int procHandle, int actionHandle);
    private native int actionGetRenditionOP(int procHandle, int actionHandle);
    private native double actionGetRenditionRepeatCount(int procHandle, int actionHandle);
    private native int actionGetRenditionWinWidth(int procHandle, int actionHandle);
    private native int actionGetRenditionWinHeight(int procHandle, int actionHandle);
    private native int actionGetRenditionWinPos(int procHandle, int actionHandle);
    private native int actionGetRenditionAnimationRefNum(int procHandle, int actionHandle, int animationIndex);

    private native int actionGetNextActionCount(int procHandle, int actionHandle);
    private native int actionGetNextActionHandle(int procHandle, int actionHandle, int nextActionIndex);
    private native String actionGetJavaScript(int procHandle, int actionHandle);
    private native boolean actionHasRenditionController(int procHandle, int actionHandle);

    private native int actionGetNumRenditionSubtitles(int procHandle, int actionHandle);
    private native int[] actionGetRenditionSubtitleMediaRange(int procHandle, int actionHandle, int subtitleIndex);
    private native int actionGetRenditionSubtitlePage(int procHandle, int actionHandle, int subtitleIndex);
    private native double[] actionGetRenditionSubtitlePathPoints(int procHandle, int actionHandle, int subtitleIndex);
    private native String actionGetRenditionSubtitleText(int procHandle, int actionHandle, int subtitleIndex);

    private native int actionGetRenditionSubtitleAnimationRefNum(int procHandle, int actionHandle, int subtitleIndex);
    private native int actionGetRenditionSubtitleAnimationDuration(int procHandle, int actionHandle, int subtitleIndex);
    private native int actionGetRenditionSubtitleColor(int procHandle, int actionHandle, int subtitleIndex);
    private native int actionReleaseActionHandle(int procHandle, int actionHandle);

    private static native int actionGetAnnotationActionHandle(int procHandle, int annotationIndex, String additionalActionName); // positive handle if the annotation has an action

    private native boolean getLinkHideGetHide(int procHandle, int actionHandle);
}
