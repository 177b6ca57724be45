/*
 * Intro screen for first join. buildLayout places a text area under the title and one footer
 * button that hands off to NagGuideCarouselScreen with its last flag true. m_88315_ draws the
 * panel, title, wrapped body text and a grey hint pinned to the bottom, then lets the superclass
 * draw its widgets. m_6913_ returns the firstJoinDone flag, which applyNagState stores. When that
 * flag arrives true, applyNagState also passes null to m_91152_.
 */
package uk.sytezo.notanotherguide.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import uk.sytezo.extraspecial.esc.ui.EscAnchor;
import uk.sytezo.extraspecial.esc.ui.EscInsets;
import uk.sytezo.extraspecial.esc.ui.EscLayoutSpec;
import uk.sytezo.extraspecial.esc.ui.EscPanel;
import uk.sytezo.extraspecial.esc.ui.EscRect;
import uk.sytezo.extraspecial.esc.ui.EscScreen;
import uk.sytezo.extraspecial.esc.ui.EscText;

/** First-join intro screen; ESC only closes it once the first join has been confirmed. */
public class NagFirstJoinIntroScreen extends EscScreen implements NagStateAware {
    private static final int TEXT_PAD = 12;

    /**
     * Starts false on every new instance and changes only through applyNagState.
     */
    private boolean firstJoinDone;
    /**
     * Stays null until buildLayout runs, which is why m_88315_ checks it before drawing text.
     */
    private EscRect textArea;

    public NagFirstJoinIntroScreen() {
        super(Component.m_237115_("screen.not_another_guide_book.intro.title"));
    }

    @Override
    public void applyNagState(boolean firstJoinDone, boolean deadAirResolved, boolean deadAirTook) {
        this.firstJoinDone = firstJoinDone;
        // Guards against f_96541_ still being null, in which case only the flag is stored.
        if (firstJoinDone && f_96541_ != null) {
            f_96541_.m_91152_(null);
        }
    }

    @Override
    public boolean m_6913_() {
        return firstJoinDone;
    }

    @Override
    protected void buildLayout() {
        EscRect content = contentRect();
        EscRect foot = EscPanel.footer(content, style);
        textArea = EscPanel.bodyBelowTitle(content, style).inset(EscInsets.of(TEXT_PAD, 0, TEXT_PAD, 4));

        // Content width minus 40, clamped to 120..220. For example, 300 gives 220, 200 gives 160,
        // and 100 gives 120.
        int btnW = Math.min(220, Math.max(120, content.width() - 40));
        int btnH = style.defaultButtonHeight();
        addAnchoredButton(Component.m_237115_("screen.not_another_guide_book.intro.select_button"),
                foot,
                EscLayoutSpec.of(EscAnchor.BOTTOM_CENTER, 0, (btnH - foot.height()) / 2, btnW, btnH),
                b -> {
                    if (f_96541_ != null) {
                        f_96541_.m_91152_(new NagGuideCarouselScreen(false, false, false, true));
                    }
                });
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        m_280273_(gfx);
        EscRect content = contentRect();
        EscPanel.renderPanel(gfx, content, style);
        // Skips all text when buildLayout has not run yet or the inset area has collapsed to zero
        // width or height.
        if (textArea != null && textArea.width() > 0 && textArea.height() > 0) {
            // The title row is one font line plus 6 px tall.
            EscRect titleArea = new EscRect(
                    textArea.x(),
                    textArea.y(),
                    textArea.width(),
                    f_96547_.f_92712_ + 6);
            EscText.drawComponent(gfx, f_96547_,
                    Component.m_237115_("screen.not_another_guide_book.intro.title"),
                    titleArea.x(), titleArea.y(), style.textColorTitle(), false);

            // The body starts under the title. Its height subtracts the title row, one more line
            // and 8 px reserved for the hint, clamped at 0. With a 100 px area and 9 px lines that
            // gives 100 - 15 - 9 - 8 = 68.
            EscRect bodyArea = new EscRect(
                    textArea.x(),
                    titleArea.bottom(),
                    textArea.width(),
                    Math.max(0, textArea.height() - titleArea.height() - f_96547_.f_92712_ - 8));
            EscText.drawWrappedComponentInRect(gfx, f_96547_,
                    EscText.styled(Component.m_237115_("screen.not_another_guide_book.intro.body")),
                    bodyArea, style.textColorBody());

            // The hint takes one line plus 2 px at the very bottom of the text area, inside the
            // space the body height left free.
            EscRect hintArea = new EscRect(
                    textArea.x(),
                    textArea.bottom() - f_96547_.f_92712_ - 2,
                    textArea.width(),
                    f_96547_.f_92712_ + 2);
            EscText.drawWrappedComponentInRect(gfx, f_96547_,
                    EscText.styled(Component.m_237115_("screen.not_another_guide_book.intro.skip_hint")),
                    hintArea, 0xA0A0A0);
        }
        // The superclass is called last so the footer button is drawn over the panel and text.
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
    }
}
