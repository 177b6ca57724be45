// Stand-in for Minecraft's NBT Tag: one value of a tag tree.
package net.minecraft.nbt;

public interface Tag {
    byte getId();

    Tag copy();
}
