// Stand-in for Minecraft's TooltipFlag: normal or advanced tooltips.
package net.minecraft.world.item;

public interface TooltipFlag {
    enum Default implements TooltipFlag {
        f_256752_
    }
}
