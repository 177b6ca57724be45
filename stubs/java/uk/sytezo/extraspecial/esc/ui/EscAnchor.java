// Replacement for the maker's EscAnchor (library not served): where in a rect a widget is pinned.
package uk.sytezo.extraspecial.esc.ui;

public enum EscAnchor {
    CENTER, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT
}
