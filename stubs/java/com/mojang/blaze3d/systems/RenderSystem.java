// Stand-in for blaze3d's RenderSystem: there is no renderer here, so render state calls do nothing.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {}

    public static void enableDepthTest() {
    }
}
