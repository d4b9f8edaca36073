/*
 * Single callback that receives the patchList of strings for a file import.
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

import java.util.List;

public interface IEBookMyBookImport {
	 public void request4ExecuteFileImport(List<String> patchList);
}
