// Replacement for the maker's EscText (library not served): text drawing, centring and wrapping into a rect.
package uk.sytezo.extraspecial.esc.ui;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class EscText {
    private EscText() {}

    /** The text as the panel shows it; the default style adds no formatting. */
    public static Component styled(Component text) {
        return text;
    }

    public static void drawComponent(GuiGraphics graphics, Font font, Component text, int x, int y, int color, boolean shadow) {
        graphics.m_280649_(font, text.m_7532_(), x, y, color, shadow);
    }

    public static void drawCentered(GuiGraphics graphics, Font font, Component text, int centerX, int y, int color) {
        drawComponent(graphics, font, text, centerX - font.m_92895_(text.getString()) / 2, y, color, false);
    }

    /** Wraps the text to the rect's width and draws the lines that fit in its height. */
    public static void drawWrappedComponentInRect(GuiGraphics graphics, Font font, Component text, EscRect rect, int color) {
        List<FormattedCharSequence> lines = font.m_92923_(text, rect.width());
        int y = rect.y();
        for (FormattedCharSequence line : lines) {
            if (y + font.f_92712_ > rect.bottom()) {
                return;
            }
            graphics.m_280649_(font, line, rect.x(), y, color, false);
            y += font.f_92712_;
        }
    }
}
