/*
 * Subclass of BaseInfo that adds nothing of its own.
 */
package app.render;

public class ExtendedInfo extends BaseInfo {
}
