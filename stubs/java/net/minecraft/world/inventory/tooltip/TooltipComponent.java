// Stand-in for Minecraft's TooltipComponent: the image part of an item tooltip.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
