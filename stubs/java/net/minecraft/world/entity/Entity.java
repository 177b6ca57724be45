// Stand-in for Minecraft's Entity: id, level, position, age, removal and Forge's persistent data.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public abstract class Entity {
    public int f_19797_;
    private final UUID uuid;
    private final Level level;
    private final double halfWidth;
    private final double height;
    private double x, y, z;
    private boolean removed;
    private CompoundTag persistentData;

    /**
     * Takes the id and size directly, unlike Minecraft's Entity, which takes an EntityType and a
     * Level and picks a random UUID.
     */
    protected Entity(UUID uuid, Level level, double width, double height) {
        this.uuid = uuid;
        this.level = level;
        this.halfWidth = width / 2;
        this.height = height;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public boolean m_6084_() {
        return !removed;
    }

    public Level m_9236_() {
        return level;
    }

    public AABB m_20191_() {
        return new AABB(x - halfWidth, y, z - halfWidth, x + halfWidth, y + height, z + halfWidth);
    }

    public void m_146870_() {
        removed = true;
        level.removeEntity(this);
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
