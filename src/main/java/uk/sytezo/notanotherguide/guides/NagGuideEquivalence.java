/*
 * Decides whether a player already holds a guide equivalent to a target stack, and filters keys
 * that may be stored. Each inventory slot counts as a match on identical item and tag, on equal
 * stack key, on the same Patchouli book id, or on a book-to-model-item mapping from the server
 * index snapshot, checked in both directions.
 */
package uk.sytezo.notanotherguide.guides;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class NagGuideEquivalence {
    private NagGuideEquivalence() {}

    /**
     * Mapping example: if book "mymod:manual" maps to "mymod:manual_item", a target manual matches
     * a held mymod:manual_item, and a target mymod:manual_item matches a held manual; null or
     * empty targets never match.
     */
    public static boolean playerHasGuide(ServerPlayer player, ItemStack target) {
        if (target == null || target.m_41619_()) {
            return false;
        }

        String targetBook = NagGuideDiscovery.getPatchouliBookId(target);
        String targetKey = NagGuideDiscovery.stackKey(target);
        ResourceLocation targetItem = ForgeRegistries.ITEMS.getKey(target.m_41720_());
        // Taking the snapshot may build the server index if none exists yet.
        NagPackGuideIndex.Snapshot snap = NagPackGuideIndex.ensureServer(player.f_8924_);

        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack existing = player.m_150109_().m_8020_(i);
            if (existing.m_41619_()) {
                continue;
            }
            if (ItemStack.m_150942_(existing, target)) {
                return true;
            }
            if (targetKey.equals(NagGuideDiscovery.stackKey(existing))) {
                return true;
            }

            String existingBook = NagGuideDiscovery.getPatchouliBookId(existing);
            if (targetBook != null && targetBook.equals(existingBook)) {
                return true;
            }
            if (targetBook != null) {
                String mappedItem = snap.patchouliBookToItem().get(targetBook);
                ResourceLocation existingId = ForgeRegistries.ITEMS.getKey(existing.m_41720_());
                if (mappedItem != null && existingId != null && mappedItem.equals(existingId.toString())) {
                    return true;
                }
            }
            if (targetItem != null && existingBook != null) {
                String mapped = snap.patchouliBookToItem().get(existingBook);
                if (mapped != null && mapped.equals(targetItem.toString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rejects null, empty and the bare "patchouli:guide_book" key, which stackKey gives to a
     * Patchouli book without book NBT and so names no specific book.
     */
    public static boolean isAllowedKeyForStorage(String key) {
        return key != null && !key.isEmpty() && !"patchouli:guide_book".equals(key);
    }
}
