/*
 * Forge event handlers that run the mod's login, tick and advancement hooks on the server. On
 * login, the HIGHEST-priority handlers mark the Dead Air field guide as granted and strip startup
 * guides. The default-priority handler rebuilds the guide index, schedules enforcement and opens
 * the first-join screen. The LOWEST-priority handler removes any Dead Air field guide held while
 * that choice is unresolved. Every player tick releases held enforcement tasks, and every tenth
 * tick, like every earned advancement, re-gates auto-granted guide advancements.
 */
package uk.sytezo.notanotherguide.server;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AdvancementEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import uk.sytezo.extraspecial.esc.mod.EscMods;
import uk.sytezo.notanotherguide.Config;
import uk.sytezo.notanotherguide.guides.NagPackGuideIndex;
import uk.sytezo.notanotherguide.network.NagNetwork;
import uk.sytezo.notanotherguide.storage.NagPlayerData;

@Mod.EventBusSubscriber(modid = "not_another_guide_book")
public class NagServerEvents {
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerLoggedInPreemptDeadAirGrant(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.m_9236_().m_5776_()) {
            return;
        }
        if (!EscMods.isLoaded("dead_air")) {
            return;
        }
        // The flag is only set while the choice is unresolved; after that the persistent data is
        // left as it is.
        if (NagPlayerData.isDeadAirFieldGuideResolved(player)) {
            return;
        }
        // Mark the field guide as already granted so Dead Air does not hand it out on its own
        player.getPersistentData().m_128379_("dead_air.field_guide_granted", true);
    }

    /**
     * LOWEST priority, so this runs after higher-priority handlers for the same login event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerLoggedInStripPrematureDeadAirGuide(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.m_9236_().m_5776_()) {
            return;
        }
        if (!EscMods.isLoaded("dead_air")) {
            return;
        }
        if (NagPlayerData.isDeadAirFieldGuideResolved(player)) {
            return;
        }
        // The guide is stripped now and again on a server task, so a guide added after this
        // handler but before that task is removed too.
        stripDeadAirGuideFromInventory(player);
        player.f_8924_.execute(() -> stripDeadAirGuideFromInventory(player));
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerLoggedInEnforceGuidesFirst(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.m_9236_().m_5776_()) {
            return;
        }
        // The index is rebuilt before stripping so that isManagedGuide checks against the current
        // pack. Passing true leaves players who finished first join alone.
        NagPackGuideIndex.rebuildServer(player.f_8924_);
        NagGuideGatekeeper.stripStartupGuides(player, true);
        NagAutoGuideAdvancements.gate(player);
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.m_9236_().m_5776_()) {
            return;
        }
        NagPackGuideIndex.rebuildServer(player.f_8924_);
        NagAutoGuideAdvancements.gate(player);
        // Scheduled checks, plus one deferred strip while first join is pending, catch guides that
        // arrive after the login handlers.
        NagGuideGatekeeper.scheduleLoginEnforcement(player);
        if (!NagPlayerData.isFirstJoinDone(player)) {
            player.f_8924_.execute(() -> NagGuideGatekeeper.stripStartupGuides(player, true));
        }
        // The checks run inside the deferred task, so a first join completed before the task runs
        // stops the screen from opening.
        player.f_8924_.execute(() -> {
            if (!Config.showFirstJoinScreen) {
                return;
            }
            if (NagPlayerData.isFirstJoinDone(player)) {
                return;
            }
            NagNetwork.sendToPlayer(player, new NagNetwork.S2COpenNagUiPacket(
                    true,
                    NagPlayerData.isDeadAirFieldGuideResolved(player),
                    NagPlayerData.tookDeadAirFieldGuide(player)
            ));
        });
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player) || player.m_9236_().m_5776_()) {
            return;
        }
        // Released before the every-ten check, so due tasks are looked at on every tick. With
        // several players this runs several times per tick, but later calls find nothing left.
        NagGuideGatekeeper.releaseDueEnforcement(player.f_8924_);
        // Gating runs when f_19797_ is a multiple of 10: at 30 it runs, at 25 it is skipped.
        if (player.f_19797_ % 10 != 0) {
            return;
        }
        NagAutoGuideAdvancements.gate(player);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onAdvancementEarned(AdvancementEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_9236_().m_5776_()) {
            return;
        }
        NagAutoGuideAdvancements.gate(player);
    }

    /**
     * Clears every slot holding the Dead Air field guide, and returns without doing anything if
     * the registry lookup gives null.
     */
    private static void stripDeadAirGuideFromInventory(ServerPlayer player) {
        Item guide = ForgeRegistries.ITEMS.getValue(new ResourceLocation("dead_air", "dead_air_field_guide"));
        if (guide == null) {
            return;
        }
        boolean removed = false;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(guide)) {
                player.m_150109_().m_6836_(i, ItemStack.f_41583_);
                removed = true;
            }
        }
        // Change notifications are sent once, and only if a slot was cleared.
        if (removed) {
            player.m_150109_().m_6596_();
            player.f_36096_.m_38946_();
        }
    }
}
