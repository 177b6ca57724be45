/*
 * Builds a NagGuideCarouselScreen with fixed false dead-air and trailing flags, passes it the
 * screen to return to, and hands it to m_91152_.
 */
package uk.sytezo.notanotherguide.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** Client-only UI entry points. */
public final class NagClientUi {
    private NagClientUi() {}

    public static void openLibrary(Screen returnTo) {
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new NagGuideCarouselScreen(true, false, false, false, returnTo));
    }
}
