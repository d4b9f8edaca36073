package com.garrevio.viewer.framework.annotation;

/*
 * annotation type 구분(형광펜, 메모)
 */
public enum AnnotationType {
	/**
	 * name() returns these exact spellings and valueOf() accepts only them, so renaming a constant
	 * breaks that round trip.
	 */
	HIGHLIGHT,
	NOTE
}
