/*
 * Constant set of escapability kinds, with None meaning no option applies.
 */
package com.norronex.epub.parser.common;

public enum EscapabilityOption {
	Glossary,
	Glossdef, 
	GlossTerm,
	None;
}
