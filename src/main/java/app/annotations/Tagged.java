/*
 * Marker with no elements, usable on parameters, methods and fields; not kept at runtime.
 */
package app.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(value = {ElementType.PARAMETER, ElementType.METHOD, ElementType.FIELD})
public @interface Tagged {
}
