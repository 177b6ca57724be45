// Stand-in for Minecraft's Player: profile, inventory, open menu and item dropping.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    public AbstractContainerMenu f_36096_ = new AbstractContainerMenu();
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();

    protected Player(Level level, GameProfile profile) {
        super(profile.getId(), level, 0.6, 1.8);
        this.profile = profile;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public GameProfile m_36316_() {
        return profile;
    }

    /** Drops the stack as an item entity at the player's feet. */
    public ItemEntity m_36176_(ItemStack stack, boolean traceItem) {
        // This stub drops at the feet and ignores traceItem, whereas Minecraft drops from just
        // below eye height with a pickup delay and records the thrower when traceItem is true.
        if (stack.m_41619_()) {
            return null;
        }
        ItemEntity entity = new ItemEntity(m_9236_(), getX(), getY(), getZ(), stack);
        m_9236_().addFreshEntity(entity);
        return entity;
    }

    public abstract boolean m_5833_();
}
