package callbacks;

/** Marker interface. */
public interface EventMarker {}
