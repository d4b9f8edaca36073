/*
 * Calls FileUtil.deleteDir on the given directory and logs, rather than throws, any exception it
 * raises.
 */
package com.fenvovik.ebook.common.b2c.common;

import com.fenvovik.ebook.common.b2c.reader.common.Install;

import java.io.File;

public class RemoveDir  extends Install{
	 public static void DeleteDir(File dirname) {
		 try {
				FileUtil.deleteDir(dirname);
		} catch (Exception e) {
			DebugSet.Debug("KYB_EB","RemoveDir deleteDir Exception "+ e.getMessage());
		}
	}
	 
}
