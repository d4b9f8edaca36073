/*
 * Constant set of skippability kinds, with None meaning no option applies.
 */
package com.norronex.epub.parser.common;

public enum SkippabilityOption {
	Annotation,
	Footnote,
	Help,
	Marginalia,
	None, 
	Note,
	Pagebreak,
	Practice,
	Rearnote,
	Sidebar;
}
