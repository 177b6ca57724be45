// Replacement for the maker's EscButtons (library not served): builds a button at a given place.
package uk.sytezo.extraspecial.esc.ui;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class EscButtons {
    private EscButtons() {}

    public static Button button(Component label, int x, int y, int width, int height, Button.OnPress onPress) {
        return Button.m_253074_(label, onPress).m_252987_(x, y, width, height).m_253136_();
    }
}
