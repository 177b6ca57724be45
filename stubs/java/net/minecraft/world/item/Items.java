// Stand-in for Minecraft's Items: the vanilla items the mod names (air).
package net.minecraft.world.item;

public final class Items {
    public static final Item f_41852_ = new Item();

    private Items() {}
}
