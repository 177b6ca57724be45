// Stand-in for Minecraft's ItemEntity: an item stack lying in the world.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack stack;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(UUID.randomUUID(), level, 0.25, 0.25);
        setPos(x, y, z);
        this.stack = stack;
    }

    public ItemStack m_32055_() {
        return stack;
    }
}
