// Stand-in for Minecraft's KeyMapping (with Forge's conflict context): a bound key and its pending clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraftforge.client.settings.IKeyConflictContext;

public class KeyMapping {
    private final IKeyConflictContext context;
    private final int key;
    private int clickCount;

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int key, String category) {
        this.context = context;
        this.key = key;
    }

    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** Host side: a press of this key counts as a click while its context is active. */
    void press(int pressed) {
        if (pressed == key && context.isActive()) {
            clickCount++;
        }
    }
}
