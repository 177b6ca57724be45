/*
 * Turns a player's guide choices, sent as stack keys, into granted guide items and a stored
 * allow-list. handleGuideSelection checks each key against the server catalog and resolves it to
 * the stack to hand out. It records the allowed keys in NagPlayerData, then gives the items inside
 * NagGuideGatekeeper.runWithGrant so that enforcement leaves them alone. Afterwards it schedules
 * enforcement and sends the resulting state back through sendStateTo. The Dead Air field guide
 * takes a separate path: it is only given once its choice is recorded, and that choice can only be
 * recorded here on a first-join submit.
 */
package uk.sytezo.notanotherguide.server;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

import uk.sytezo.extraspecial.esc.mod.EscMods;
import uk.sytezo.notanotherguide.NagDebug;
import uk.sytezo.notanotherguide.guides.NagGuideDiscovery;
import uk.sytezo.notanotherguide.guides.NagGuideEquivalence;
import uk.sytezo.notanotherguide.network.NagNetwork;
import uk.sytezo.notanotherguide.storage.NagPlayerData;

public final class NagGuideActions {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation DEAD_AIR_GUIDE =
            new ResourceLocation("dead_air", "dead_air_field_guide");
    /**
     * Upper bound on keys in one selection. A longer list is rejected whole rather than truncated,
     * and nothing is granted or stored for it.
     */
    private static final int MAX_SELECTION_PER_PACKET = 64;

    private NagGuideActions() {
    }

    /**
     * With firstJoinSubmit the stored allow-list is replaced and first join is marked done, even
     * if no key resolves. Otherwise keys are only added, and an empty result changes nothing.
     */
    public static void handleGuideSelection(
            ServerPlayer player,
            boolean firstJoinSubmit,
            List<String> selectedStackKeys
    ) {
        // The catalog is only used for its size in the logs; each key is looked up on its own
        // through findCatalogStack.
        List<ItemStack> catalog = NagGuideDiscovery.discoverGuideStacks(player.f_8924_);
        NagDebug.log("Server received {} stack key(s) from {}", selectedStackKeys.size(), player.m_36316_().getName());
        NagDebug.log("Server catalog size {}", catalog.size());

        // The check runs on the raw list before de-duplication, so 65 copies of one key are
        // rejected even though they would collapse to a single grant.
        if (selectedStackKeys.size() > MAX_SELECTION_PER_PACKET) {
            LOGGER.warn(
                    "[{}] Rejecting guide selection from {}: {} keys (max {})",
                    "not_another_guide_book",
                    player.m_36316_().getName(),
                    selectedStackKeys.size(),
                    MAX_SELECTION_PER_PACKET
            );
            return;
        }

        // Insertion-ordered sets, so grants and stored keys follow the order the client sent.
        LinkedHashSet<ItemStack> stacks = new LinkedHashSet<>();
        boolean wantDeadAir = false;
        Set<String> seenKeys = new LinkedHashSet<>();
        for (String key : selectedStackKeys) {
            // Null, empty and repeated keys are skipped silently; seenKeys.add returns false for a
            // repeat.
            if (key == null || key.isEmpty() || !seenKeys.add(key)) {
                continue;
            }
            ItemStack found = NagGuideDiscovery.findCatalogStack(player.f_8924_, key);
            // A key with no catalog match is logged and skipped, so one bad key does not stop the
            // rest of the selection.
            if (found.m_41619_()) {
                LOGGER.warn("[{}] Ignoring unknown guide key {} (catalog size {})", "not_another_guide_book", key, catalog.size());
                continue;
            }
            // The catalog entry is mapped to the stack actually handed out, which may differ from
            // the entry itself.
            ItemStack res = NagGuideDiscovery.resolveGrantStack(found, player.f_8924_);
            res.m_41764_(1);
            stacks.add(res);
            ResourceLocation rl = ForgeRegistries.ITEMS.getKey(res.m_41720_());
            // This only notes the request; whether the guide is given is decided in the grant
            // loop, after its choice has been recorded.
            if (DEAD_AIR_GUIDE.equals(rl)) {
                wantDeadAir = true;
            }
            NagDebug.log("Queued grant for key {}: {}", key, NagDebug.describeStack(res));
        }
        NagDebug.logStacks("Resolved stacks to grant", new ArrayList<>(stacks));

        // Both the exact stack key and the plain item id are stored, each only if
        // NagGuideEquivalence allows it for storage. A stack whose item has no registry id
        // contributes only its stack key.
        Set<String> allowedKeys = new LinkedHashSet<>();
        for (ItemStack stack : stacks) {
            String stackKey = NagGuideDiscovery.stackKey(stack);
            if (NagGuideEquivalence.isAllowedKeyForStorage(stackKey)) {
                allowedKeys.add(stackKey);
            }
            ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            if (itemId != null && NagGuideEquivalence.isAllowedKeyForStorage(itemId.toString())) {
                allowedKeys.add(itemId.toString());
            }
        }

        // A first-join submit replaces the list, so guides not chosen now lose permission. Later
        // submits only widen it.
        if (firstJoinSubmit) {
            NagPlayerData.replaceAllowedGuideKeys(player, allowedKeys);
            NagPlayerData.setFirstJoinDone(player);
        } else if (!allowedKeys.isEmpty()) {
            NagPlayerData.addAllowedGuideKeys(player, allowedKeys);
        }
        NagDebug.log("Allowed guide keys now: {}", NagPlayerData.getAllowedGuideKeys(player));

        boolean grantDeadAirFieldGuide = wantDeadAir;
        // The choice is recorded only on a first-join submit, only with Dead Air loaded, and only
        // if it is not resolved yet, so a later submit cannot change it.
        if (firstJoinSubmit && EscMods.isLoaded("dead_air") && !NagPlayerData.isDeadAirFieldGuideResolved(player)) {
            NagPlayerData.resolveDeadAirFieldGuide(player, grantDeadAirFieldGuide);
        }

        // A one-element array lets the lambda increment the count, which a plain local variable
        // could not.
        int[] count = new int[]{0};
        // The player's UUID is in GRANTING for the whole loop, so any strip call made during it
        // returns without removing these items.
        NagGuideGatekeeper.runWithGrant(player, () -> {
            for (ItemStack s : stacks) {
                ResourceLocation rl = ForgeRegistries.ITEMS.getKey(s.m_41720_());
                if (rl != null && DEAD_AIR_GUIDE.equals(rl)) {
                    // The Dead Air field guide is only handed out once its choice has been recorded
                    if (EscMods.isLoaded("dead_air")
                            && NagPlayerData.isDeadAirFieldGuideResolved(player)
                            && grantDeadAirFieldGuide
                            && !playerHasStack(player, s)) {
                        giveStack(player, s);
                        count[0]++;
                    }
                } else if (giveStackIfMissing(player, s)) {
                    count[0]++;
                }
            }
        });

        NagDebug.log("Granted {} guide stack(s) to {}", count[0], player.m_36316_().getName());
        // After a first-join submit, first join is already marked done, so this schedules nothing
        // and the purge below returns at once.
        NagGuideGatekeeper.schedulePostSelectionEnforcement(player);
        NagAutoGuideAdvancements.gate(player);
        // This is deferred to a server task. Passing false lets stripping run even though first
        // join may now be done.
        player.f_8924_.execute(() -> {
            NagGuideGatekeeper.stripStartupGuides(player, false);
            NagGuideGatekeeper.purgeNearbyStartupGuides(player);
        });
        sendStateTo(player);
    }

    private static boolean playerHasStack(ServerPlayer player, ItemStack target) {
        return NagGuideEquivalence.playerHasGuide(player, target);
    }

    /**
     * Returns whether a stack was given, which feeds the grant count.
     */
    private static boolean giveStackIfMissing(ServerPlayer player, ItemStack stack) {
        if (playerHasStack(player, stack)) {
            NagDebug.log("Already has {}, skip", NagDebug.describeStack(stack));
            return false;
        }
        giveStack(player, stack);
        return true;
    }

    /**
     * Gives a single copy, leaving the caller's stack untouched; null and empty stacks are
     * ignored.
     */
    private static void giveStack(ServerPlayer player, ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return;
        }
        ItemStack copy = stack.m_41777_();
        copy.m_41764_(1);
        // The key is stored before insertion, so the item counts as allowed even if it ends up
        // dropped on the ground.
        NagPlayerData.addAllowedGuideKeys(player, Set.of(NagGuideDiscovery.stackKey(copy)));
        NagDebug.log("Giving {} to {}", NagDebug.describeStack(copy), player.m_36316_().getName());
        // Drop the item at the player's feet when the inventory is full
        if (!player.m_150109_().m_36054_(copy)) {
            player.m_36176_(copy, false);
        }
    }

    /**
     * Pushes first-join and Dead Air state to the client; called at the end of every selection.
     */
    public static void sendStateTo(ServerPlayer player) {
        NagNetwork.sendToPlayer(player, new NagNetwork.S2CNagStatePacket(
                NagPlayerData.isFirstJoinDone(player),
                NagPlayerData.isDeadAirFieldGuideResolved(player),
                NagPlayerData.tookDeadAirFieldGuide(player)
        ));
    }
}
