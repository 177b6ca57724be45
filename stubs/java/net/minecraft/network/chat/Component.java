// Stand-in for Minecraft's Component: chat and screen text, literal or translated.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

public interface Component {
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(key, true, new Object[0]);
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(key, true, args);
    }

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, false, new Object[0]);
    }

    /** The text as shown, translated through the loaded lang files. */
    String getString();

    default FormattedCharSequence m_7532_() {
        return new FormattedCharSequence(getString());
    }
}
