// Replacement for the maker's EscPanel (library not served): panel areas and panel drawing.
package uk.sytezo.extraspecial.esc.ui;

import net.minecraft.client.gui.GuiGraphics;

public final class EscPanel {
    private EscPanel() {}

    /** The band at the bottom of the panel that holds its buttons. */
    public static EscRect footer(EscRect content, EscStyle style) {
        int h = Math.min(style.footerHeight(), content.height());
        return new EscRect(content.x(), content.bottom() - h, content.width(), h);
    }

    /** The panel between its title band and its footer. */
    public static EscRect bodyBelowTitle(EscRect content, EscStyle style) {
        int top = content.y() + style.titleHeight();
        return new EscRect(content.x(), top, content.width(), Math.max(0, content.bottom() - style.footerHeight() - top));
    }

    public static void renderPanel(GuiGraphics graphics, EscRect rect, EscStyle style) {
        fill(graphics, rect, style.panelColor());
        border(graphics, rect, style.borderColor(), 1);
    }

    public static void border(GuiGraphics graphics, EscRect r, int color, int thickness) {
        fill(graphics, new EscRect(r.x(), r.y(), r.width(), thickness), color);
        fill(graphics, new EscRect(r.x(), r.bottom() - thickness, r.width(), thickness), color);
        fill(graphics, new EscRect(r.x(), r.y(), thickness, r.height()), color);
        fill(graphics, new EscRect(r.right() - thickness, r.y(), thickness, r.height()), color);
    }

    public static void fill(GuiGraphics graphics, EscRect r, int color) {
        graphics.m_280509_(r.x(), r.y(), r.right(), r.bottom(), color);
    }
}
