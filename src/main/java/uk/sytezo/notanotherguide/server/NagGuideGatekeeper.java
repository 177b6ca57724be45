/*
 * Removes guide books a player may not hold while their first-join choice is pending, and decides
 * which stacks count as managed and which may be kept. mayPossess and isManagedGuide feed the
 * strip methods, which clear inventory slots and discard nearby item entities. After login or a
 * selection, scheduleStartupEnforcement stores delayed TickTasks in HELD_ENFORCEMENT, keyed by
 * tick. releaseDueEnforcement, driven from player ticks, hands the due tasks to the server.
 * GRANTING is shared state: while runWithGrant holds a player's UUID there, both inventory strip
 * methods return 0 for that player.
 */
package uk.sytezo.notanotherguide.server;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import uk.sytezo.notanotherguide.Config;
import uk.sytezo.notanotherguide.NagDebug;
import uk.sytezo.notanotherguide.guides.NagGuideDiscovery;
import uk.sytezo.notanotherguide.guides.NagPackGuideIndex;
import uk.sytezo.notanotherguide.integration.NagAkashicIntegration;
import uk.sytezo.notanotherguide.storage.NagPlayerData;

public final class NagGuideGatekeeper {
    // Players currently receiving guides from this mod; enforcement skips them
    private static final Set<UUID> GRANTING = ConcurrentHashMap.newKeySet();
    // Tick offsets at which startup enforcement re-runs after login or selection
    private static final long[] LOGIN_ENFORCE_DELAYS = {0L, 1L, 2L, 5L, 10L, 20L, 40L, 60L, 100L, 200L, 400L, 600L, 1000L};
    // Enforcement tasks held by tick until that tick comes: the server runs a queued TickTask as soon
    // as it has spare time, whatever its tick
    private static final NavigableMap<Integer, List<TickTask>> HELD_ENFORCEMENT = new TreeMap<>();

    private NagGuideGatekeeper() {
    }

    /**
     * True only while runWithGrant is running for this player.
     */
    public static boolean isInternalGrant(ServerPlayer player) {
        return GRANTING.contains(player.m_20148_());
    }

    /** The checks startup enforcement makes: the setting is on, not a spectator, first join pending. */
    public static boolean shouldEnforce(ServerPlayer player) {
        return Config.isEnforceGuideOwnership() && !player.m_5833_() && !NagPlayerData.isFirstJoinDone(player);
    }

    /**
     * Base Akashic tomes are never managed. Anything else is judged by the snapshot
     * NagPackGuideIndex.ensureServer returns for this server.
     */
    public static boolean isManagedGuide(ServerPlayer player, ItemStack stack) {
        if (NagAkashicIntegration.isBaseTome(stack)) {
            return false;
        }
        NagPackGuideIndex.Snapshot index = NagPackGuideIndex.ensureServer(player.f_8924_);
        return index.isManagedGuide(stack);
    }

    /**
     * Base tomes are always allowed. Morphed guides and managed guides are refused until first
     * join is done, and after that are allowed only if they match the stored allow-list. Anything
     * else is allowed.
     */
    public static boolean mayPossess(ServerPlayer player, ItemStack stack) {
        if (NagAkashicIntegration.isBaseTome(stack)) {
            return true;
        }
        if (NagAkashicIntegration.isMorphedGuide(stack)) {
            if (!NagPlayerData.isFirstJoinDone(player)) {
                return false;
            }
            return NagGuideDiscovery.matchesAllowList(NagPlayerData.getAllowedGuideKeys(player), stack, player.f_8924_);
        }
        if (!isManagedGuide(player, stack)) {
            return true;
        }
        if (!NagPlayerData.isFirstJoinDone(player)) {
            return false;
        }
        return NagGuideDiscovery.matchesAllowList(NagPlayerData.getAllowedGuideKeys(player), stack, player.f_8924_);
    }

    public static void runWithGrant(ServerPlayer player, Runnable action) {
        GRANTING.add(player.m_20148_());
        // The finally block removes the UUID even if the action throws. Without it the set would
        // keep the player, and enforcement would skip them for as long as the server runs.
        try {
            action.run();
        } finally {
            GRANTING.remove(player.m_20148_());
        }
    }

    /**
     * scheduleStartupEnforcement returns without scheduling once first join is done. So after a
     * first-join submit this schedules nothing, and it only has an effect after later selections
     * while first join is still pending.
     */
    public static void schedulePostSelectionEnforcement(ServerPlayer player) {
        scheduleStartupEnforcement(player);
    }

    public static void scheduleLoginEnforcement(ServerPlayer player) {
        if (NagPlayerData.isFirstJoinDone(player)) {
            return;
        }
        scheduleStartupEnforcement(player);
    }

    /**
     * Holds one check per entry of LOGIN_ENFORCE_DELAYS. Starting at tick 5000, it holds 13 tasks,
     * for ticks 5000, 5001, 5002, 5005 and so on up to 6000. Scheduling twice for the same player
     * adds a second full set.
     */
    private static void scheduleStartupEnforcement(ServerPlayer player) {
        if (!Config.isEnforceGuideOwnership() || NagPlayerData.isFirstJoinDone(player)) {
            return;
        }
        // This is the same m_129921_ counter that releaseDueEnforcement compares against.
        int start = player.f_8924_.m_129921_();
        for (long delay : LOGIN_ENFORCE_DELAYS) {
            final int runAt = start + (int) delay;
            // A task can run up to 1000 ticks after scheduling, so it bails out if m_6084_ is
            // false or the player list no longer finds this UUID. Once first join is done,
            // stripStartupGuides with true does nothing.
            HELD_ENFORCEMENT.computeIfAbsent(runAt, tick -> new ArrayList<>()).add(new TickTask(runAt, () -> {
                if (!player.m_6084_()) {
                    return;
                }
                if (player.f_8924_.m_6846_().m_11259_(player.m_20148_()) == null) {
                    return;
                }
                stripStartupGuides(player, true);
            }));
        }
    }

    /** Runs on each player's server tick: queues the held enforcement tasks whose tick has come. */
    public static void releaseDueEnforcement(MinecraftServer server) {
        // With inclusive true, headMap takes every entry at or before the current tick, including
        // any that were missed. Clearing the view removes them from HELD_ENFORCEMENT, so each task
        // is queued once even though every player's tick calls this. With nobody online, nothing
        // is released.
        Map<Integer, List<TickTask>> due = HELD_ENFORCEMENT.headMap(server.m_129921_(), true);
        due.values().forEach(tasks -> tasks.forEach(server::m_6937_));
        due.clear();
    }

    /**
     * Returns the number of slots cleared. It does nothing when enforcement is off, during this
     * player's own grant, or for a spectator. With onlyWhileFirstJoinPending it also stops once
     * first join is done. A slot is cleared only if it holds a managed guide the player may not
     * possess.
     */
    public static int stripStartupGuides(ServerPlayer player, boolean onlyWhileFirstJoinPending) {
        if (!Config.isEnforceGuideOwnership() || GRANTING.contains(player.m_20148_()) || player.m_5833_()) {
            return 0;
        }
        if (onlyWhileFirstJoinPending && NagPlayerData.isFirstJoinDone(player)) {
            return 0;
        }
        int removed = 0;
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (stack.m_41619_()) {
                continue;
            }
            if (!isManagedGuide(player, stack)) {
                continue;
            }
            if (mayPossess(player, stack)) {
                continue;
            }
            NagDebug.log("Stripped startup guide from {} slot {}: {}",
                    player.m_36316_().getName(), slot, NagDebug.describeStack(stack));
            player.m_150109_().m_6836_(slot, ItemStack.f_41583_);
            removed++;
        }
        // Change notifications are sent once after the loop, and only if a slot was cleared.
        if (removed > 0) {
            player.m_150109_().m_6596_();
            player.f_36096_.m_38946_();
        }
        // The purge runs even when no slot was cleared, and applies its own enforcement and
        // first-join checks.
        purgeNearbyStartupGuides(player);
        return removed;
    }

    public static int enforceInventory(ServerPlayer player) {
        return stripStartupGuides(player, true);
    }

    /**
     * Probe keys are the raw book id, its Patchouli stack key, and whatever expandAllowKeys
     * derives from both, so a slot matching any of these forms is a candidate. A candidate is
     * still kept if mayPossess allows it. Unlike stripStartupGuides, this ignores first-join state
     * and does not purge nearby items.
     */
    public static int stripAutoGrantGuide(ServerPlayer player, String patchouliBookId) {
        if (!Config.isEnforceGuideOwnership() || GRANTING.contains(player.m_20148_()) || player.m_5833_()) {
            return 0;
        }
        Set<String> probeKeys = new LinkedHashSet<>();
        probeKeys.add(patchouliBookId);
        probeKeys.add(NagGuideDiscovery.patchouliStackKey(patchouliBookId));
        probeKeys.addAll(NagGuideDiscovery.expandAllowKeys(probeKeys, player.f_8924_));
        int removed = 0;
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (stack.m_41619_()) {
                continue;
            }
            if (!NagGuideDiscovery.matchesAllowList(probeKeys, stack, player.f_8924_)) {
                continue;
            }
            if (mayPossess(player, stack)) {
                continue;
            }
            NagDebug.log("Stripped auto-grant guide {} from {} slot {}", patchouliBookId, player.m_36316_().getName(), slot);
            player.m_150109_().m_6836_(slot, ItemStack.f_41583_);
            removed++;
        }
        if (removed > 0) {
            player.m_150109_().m_6596_();
            player.f_36096_.m_38946_();
        }
        return removed;
    }

    public static void purgeNearbyStartupGuides(ServerPlayer player) {
        if (!Config.isEnforceGuideOwnership() || NagPlayerData.isFirstJoinDone(player)) {
            return;
        }
        // Item entities in the box built from the player's bounds with a margin of 8.0 are
        // checked. Only managed guides the player may not possess are discarded, and only while
        // first join is pending.
        AABB box = player.m_20191_().m_82400_(8.0D);
        for (ItemEntity entity : player.m_284548_().m_45976_(ItemEntity.class, box)) {
            ItemStack stack = entity.m_32055_();
            if (stack.m_41619_() || !isManagedGuide(player, stack) || mayPossess(player, stack)) {
                continue;
            }
            NagDebug.log("Discarded startup guide entity near {}: {}",
                    player.m_36316_().getName(), NagDebug.describeStack(stack));
            entity.m_146870_();
        }
    }
}
