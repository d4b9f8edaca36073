/*
 * Optional settings for opening a document, kept as public mutable fields; defaults leave the
 * document writable, DRM opening automatic, copying and adding notes unforced, and both
 * openRevision values at 0.
 */
package udk.android.reader.pdf;

import udk.android.code.KeepName;

@KeepName
public class ExtraOpenOptions {
	@KeepName
  public int openRevisionStartXRefPos = 0;
	@KeepName
  public int openRevisionDocLen = 0;
	@KeepName
  public boolean documentReadOnly = false;
	@KeepName
  public boolean autoDRMOpen = true;
	@KeepName
  public String encryptedDrmParamExtra;
	@KeepName
  public String encryptedDrmParamExtraExtern;
	@KeepName
  public String encryptedDrmFileSavePath;
	@KeepName
  public boolean forceCopy = false;
	@KeepName
  public String downloader;
	@KeepName
  public boolean forceAddNotes = false;
}
