/*
 * Checks whether an item id or a stack counts as a guide: items in the known-guide set or in
 * either pack guide tag pass, and Patchouli guide books follow their own rule based on NBT.
 */
package uk.sytezo.notanotherguide.guides;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public final class NagGuideValidation {
    private NagGuideValidation() {}

    /**
     * Ids that do not resolve to a real item are rejected. Otherwise the known set is checked
     * first, then the tags against a fresh one-item stack.
     */
    public static boolean isAllowedGuide(ResourceLocation itemId) {
        Item item = ForgeRegistries.ITEMS.getValue(itemId);
        if (item == null || item == Items.f_41852_) {
            return false;
        }
        if (NagKnownGuides.contains(itemId)) {
            return true;
        }
        return NagGuideTags.stackMatchesPackGuideTag(new ItemStack(item));
    }

    public static boolean isAllowedGuideStack(ItemStack stack) {
        if (stack == null || stack.m_41619_() || stack.m_41720_() == Items.f_41852_) {
            return false;
        }

        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null) {
            return false;
        }

        // Patchouli guide books pass only when their NBT has a "patchouli:book" key, whatever the
        // known set or tags say; the key's value is not checked.
        if ("patchouli".equals(id.m_135827_()) && "guide_book".equals(id.m_135815_())) {
            return stack.m_41782_() && stack.m_41783_().m_128441_("patchouli:book");
        }

        if (!NagKnownGuides.contains(id) && !NagGuideTags.stackMatchesPackGuideTag(stack)) {
            return false;
        }

        return true;
    }
}
