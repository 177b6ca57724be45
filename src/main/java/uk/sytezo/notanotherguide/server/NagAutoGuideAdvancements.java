/*
 * Enforces NAG guide choices against three hard-coded auto-grant advancements from other mods.
 * When ownership enforcement is on, gate checks each entry against the player's allowed guide
 * keys. For every book not allowed it revokes any earned criteria and asks NagGuideGatekeeper to
 * strip the granted guide. Matching tries several key forms: the raw book id, the Patchouli stack
 * key, a mapping from the pack guide index, and finally a synthetic Patchouli stack run through
 * the allow list.
 */
package uk.sytezo.notanotherguide.server;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import uk.sytezo.notanotherguide.Config;
import uk.sytezo.notanotherguide.NagDebug;
import uk.sytezo.notanotherguide.guides.NagGuideDiscovery;
import uk.sytezo.notanotherguide.guides.NagPackGuideIndex;
import uk.sytezo.notanotherguide.storage.NagPlayerData;

/**
 * Revokes third-party auto-grant advancement books when the player did not select that guide in
 * NAG first-join.
 */
public final class NagAutoGuideAdvancements {

    /** Advancement id to guide key (stack or Patchouli book id). */
    private static final Map<ResourceLocation, String> AUTO_GRANT = Map.of(
            new ResourceLocation("superbwarfare", "main/root"), "superbwarfare:superb_warfare_manual",
            new ResourceLocation("hexcasting", "grant_patchi_book"), "hexcasting:thehexbook",
            new ResourceLocation("irons_spellbooks", "grant_patchouli"), "irons_spellbooks:iss_guide_book"
    );

    private NagAutoGuideAdvancements() {
    }

    /**
     * With enforcement off this does nothing. Each call re-evaluates all three entries, so it can
     * run repeatedly, for example on every login.
     */
    public static void gate(ServerPlayer player) {
        if (!Config.isEnforceGuideOwnership()) {
            return;
        }
        Set<String> allowed = NagPlayerData.getAllowedGuideKeys(player);
        boolean firstJoinPending = !NagPlayerData.isFirstJoinDone(player);
        for (Map.Entry<ResourceLocation, String> entry : AUTO_GRANT.entrySet()) {
            // While first join is still pending, every book counts as not allowed and is revoked
            // and stripped, even if its key is already in the allowed set.
            boolean bookAllowed = !firstJoinPending && isBookAllowed(allowed, entry.getValue(), player);
            if (bookAllowed) {
                continue;
            }
            if (revokeIfEarned(player, entry.getKey())) {
                NagDebug.log("Revoked auto-grant advancement {} (guide {} not chosen in NAG)", entry.getKey(), entry.getValue());
            }
            // The strip runs whether or not any criterion was revoked, so a guide item already in
            // hand is removed even when the advancement was never earned.
            NagGuideGatekeeper.stripAutoGrantGuide(player, entry.getValue());
        }
    }

    /**
     * Stops at the first hit. Example: for bookId "hexcasting:thehexbook", a key equal to that id,
     * to its Patchouli stack key, or to the item the index maps it to returns true. With an empty
     * set it returns false before building the index.
     */
    private static boolean isBookAllowed(Set<String> allowed, String bookId, ServerPlayer player) {
        if (allowed.isEmpty()) {
            return false;
        }
        NagPackGuideIndex.Snapshot snap = NagPackGuideIndex.ensureServer(player.f_8924_);
        for (String key : allowed) {
            if (key.equals(bookId)) {
                return true;
            }
            if (key.equals(NagGuideDiscovery.patchouliStackKey(bookId))) {
                return true;
            }
            String mapped = snap.patchouliBookToItem().get(bookId);
            if (mapped != null && key.equals(mapped)) {
                return true;
            }
        }
        // This fallback handles allow-list forms the direct comparisons miss, by testing a stack
        // that carries the book id.
        return NagGuideDiscovery.matchesAllowList(allowed, patchouliStack(bookId), player.f_8924_);
    }

    /**
     * If the Patchouli guide item is not registered, this returns the empty stack and not null.
     * The book id is written into the stack's tag under "patchouli:book".
     */
    private static ItemStack patchouliStack(String bookId) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("patchouli", "guide_book"));
        if (item == null) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = new ItemStack(item);
        stack.m_41784_().m_128359_("patchouli:book", bookId);
        return stack;
    }

    /**
     * Returns false when the advancement id is unknown on this server, or when the progress check
     * fails. Otherwise it tries every criterion the progress lists, and returns true if at least
     * one revoke call did.
     */
    private static boolean revokeIfEarned(ServerPlayer player, ResourceLocation advancementId) {
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(advancementId);
        if (advancement == null) {
            return false;
        }
        AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
        if (!progress.m_8193_()) {
            return false;
        }
        boolean revokedAny = false;
        for (String criterion : progress.m_8220_()) {
            if (player.m_8960_().m_135998_(advancement, criterion)) {
                revokedAny = true;
            }
        }
        return revokedAny;
    }

    public static List<ResourceLocation> allAutoGrantAdvancements() {
        // Returns an immutable copy. Map.of gives no fixed iteration order, so callers should not
        // rely on the order of the ids.
        return List.copyOf(AUTO_GRANT.keySet());
    }
}
