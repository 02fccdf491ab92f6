package core.schoox;

/**
 * Has no members; it is only used as a type marker.
 */
public interface Marker {
}
