// Stand-in for Minecraft's ByteTag (NBT type 1), which also stores booleans.
package net.minecraft.nbt;

public record ByteTag(byte value) implements Tag {
    @Override
    public byte getId() {
        return 1;
    }

    @Override
    public Tag copy() {
        return this;
    }
}
