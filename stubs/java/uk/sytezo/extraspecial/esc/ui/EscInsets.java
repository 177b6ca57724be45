// Replacement for the maker's EscInsets (library not served): space to take off each side of a rect.
package uk.sytezo.extraspecial.esc.ui;

public record EscInsets(int left, int top, int right, int bottom) {
    public static EscInsets of(int left, int top, int right, int bottom) {
        return new EscInsets(left, top, right, bottom);
    }
}
