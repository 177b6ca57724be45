// Stand-in for blaze3d's InputConstants: the kinds of input a key mapping can bind.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}

    public enum Type { KEYSYM }
}
