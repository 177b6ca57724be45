// Replacement for the maker's screen style (library not served): sizes and colours of panels and text.
package uk.sytezo.extraspecial.esc.ui;

public record EscStyle(int margin, int maxPanelWidth, int maxPanelHeight, int titleHeight, int footerHeight,
        int defaultButtonHeight, int textColorTitle, int textColorBody, int panelColor, int borderColor) {
    public static final EscStyle DEFAULT = new EscStyle(8, 400, 260, 24, 32, 20, 0xFFFFFF, 0xE0E0E0, 0xC0101010, 0xFF8B8B8B);
}
