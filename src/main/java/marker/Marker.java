/*
 * Adds no members of its own; it only extends BaseMarker under this name.
 */
package marker;

public interface Marker extends BaseMarker {
}
