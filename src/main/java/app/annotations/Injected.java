/*
 * Marker with no members for parameters, methods and fields; class-retention only.
 */
package app.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(value = {ElementType.PARAMETER, ElementType.METHOD, ElementType.FIELD})
public @interface Injected {
}
