/*
 * Holds the texts FileDialog3 shows as public, non-final static strings, which callers can
 * reassign before building a dialog.
 */
package udk.android.widget;

/**
 * FileDialog에 쓰여질 리소스 메시지를 관리합니다.
 */
public class FileDialogMessage {

    public static String RENAME = "Rename";
    public static String DELETE = "Delete";
    public static String NEW_FOLDER = "New folder";

    /**
     * 폴더 또는 파일 삭제를 확인하는 메시지.
     */
    public static String WOULD_YOU_DELETE_THIS = "Would you delete this?";
    public static String FOLDER_MANAGER = "Folder Manager";
    public static String INPUT_NEW_NAME = "Please input a new name";

    public static String PROCESS_SUCCESS = "Done";

    public static String PROCESS_FAILURE = "Process Failure.";

    /**
     * Label that replaces the first breadcrumb after trimming.
     */
    public static String PREVPATH = "<<<";

    public static String CONFIRM = "Confirm";

    public static String CANCEL = "Cancel";
}
