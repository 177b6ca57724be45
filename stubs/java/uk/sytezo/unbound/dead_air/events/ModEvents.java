// Stand-in for the Dead Air mod's ModEvents: gives the field guide on a player's first login.
package uk.sytezo.unbound.dead_air.events;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class ModEvents {
    private static final String GRANTED = "dead_air.field_guide_granted";

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            grantFieldGuideIfFirstJoin(player);
        }
    }

    private static void grantFieldGuideIfFirstJoin(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (data.m_128471_(GRANTED)) {
            return;
        }
        ItemStack guide = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("dead_air", "dead_air_field_guide")));
        if (!player.m_150109_().m_36054_(guide)) {
            player.m_36176_(guide, false);
        }
        data.m_128379_(GRANTED, true);
    }
}
