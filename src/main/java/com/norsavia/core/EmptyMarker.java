package com.norsavia.core;

/**
 * Interface with no members, used only as a type marker.
 */
public interface EmptyMarker {
}
