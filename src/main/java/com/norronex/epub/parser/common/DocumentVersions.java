/*
 * Two constants that tell version 2 documents from version 3 documents.
 */
package com.norronex.epub.parser.common;

public  enum DocumentVersions {
	Version2,
	Version3;
}
