/*
 * Eight comic content failure kinds, covering decryption, missing directories and files, and sound
 * format.
 */
package com.garrevio.viewer.framework.data;

public enum ComicErrorType {
	ContentDecryptionFailed,
	ContentDirectoryNotFound,
	ContentFileNotFound,
	ContentInvalidate,
	RootDirectoryNotFound,
	ThumbDirectoryNotFound,
	SoundDirectoryNotFound,
	SoundFileFormatError
}
