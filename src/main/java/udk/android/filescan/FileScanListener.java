/*
 * Callbacks for the stages of a file system scan, each receiving a FileScanEvent with the target
 * and progress.
 */
package udk.android.filescan;

public interface FileScanListener
{

	public void onFileSystemScanStarted(FileScanEvent event);

	public void onFileSystemScanContentsCollected(FileScanEvent event);

	public void onFileSystemScanProcessing(FileScanEvent event);

	public void onFileSystemScanCompleted(FileScanEvent event);
}
