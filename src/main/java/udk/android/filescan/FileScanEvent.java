/*
 * Mutable holder for scan callbacks: target file, progress counts, context.
 */
package udk.android.filescan;

import android.content.Context;

import java.io.File;

public class FileScanEvent
{
	public File target;
	
	public int current;
	
	public int total;
	
	public Context context;
}
