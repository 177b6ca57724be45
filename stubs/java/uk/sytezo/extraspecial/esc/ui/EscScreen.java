// Replacement for the maker's EscScreen (library not served): a centred panel screen with anchored buttons.
package uk.sytezo.extraspecial.esc.ui;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class EscScreen extends Screen {
    protected final EscStyle style = EscStyle.DEFAULT;

    protected EscScreen(Component title) {
        super(title);
    }

    @Override
    protected void m_7856_() {
        buildLayout();
    }

    /** Adds this screen's widgets; runs on every init. */
    protected abstract void buildLayout();

    /** The panel: the screen less its margin, no larger than the style's panel size, centred. */
    protected EscRect contentRect() {
        int w = Math.min(style.maxPanelWidth(), Math.max(0, f_96543_ - 2 * style.margin()));
        int h = Math.min(style.maxPanelHeight(), Math.max(0, f_96544_ - 2 * style.margin()));
        return new EscRect((f_96543_ - w) / 2, (f_96544_ - h) / 2, w, h);
    }

    protected Button addAnchoredButton(Component label, EscRect area, EscLayoutSpec spec, Button.OnPress onPress) {
        EscRect r = spec.place(area);
        return m_142416_(EscButtons.button(label, r.x(), r.y(), r.width(), r.height(), onPress));
    }
}
