/*
 * Two annotation version constants, VERSION2 declared before VERSION3.
 */
package com.garrevio.viewer.framework.annotation;

public enum AnnotationVersion {
	VERSION2,
	VERSION3	
}
