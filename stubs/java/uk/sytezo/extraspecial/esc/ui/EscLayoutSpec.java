// Replacement for the maker's EscLayoutSpec (library not served): an anchored, offset widget size.
package uk.sytezo.extraspecial.esc.ui;

public record EscLayoutSpec(EscAnchor anchor, int offsetX, int offsetY, int width, int height) {
    public static EscLayoutSpec of(EscAnchor anchor, int offsetX, int offsetY, int width, int height) {
        return new EscLayoutSpec(anchor, offsetX, offsetY, width, height);
    }

    /** The widget's rect inside area: pinned at the anchor, then moved by the offsets. */
    public EscRect place(EscRect area) {
        int left = switch (anchor) {
            case BOTTOM_LEFT -> area.x();
            case BOTTOM_RIGHT -> area.right() - width;
            case CENTER, BOTTOM_CENTER -> area.x() + (area.width() - width) / 2;
        };
        int top = anchor == EscAnchor.CENTER ? area.y() + (area.height() - height) / 2 : area.bottom() - height;
        return new EscRect(left + offsetX, top + offsetY, width, height);
    }
}
