/*
 * Defines the two item tags that mark pack-defined guides, one under the nag namespace and one
 * under the not_another_guide_book namespace; a non-empty stack in either tag counts as a guide.
 */
package uk.sytezo.notanotherguide.guides;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class NagGuideTags {
    public static final TagKey<Item> NAG_GUIDEBOOKS =
            TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("nag", "guidebooks"));

    public static final TagKey<Item> NAG_GUIDEBOOKS_LEGACY =
            TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("not_another_guide_book", "guidebooks"));

    private NagGuideTags() {}

    /**
     * Empty stacks never match, even if their item would be in a tag.
     */
    public static boolean stackMatchesPackGuideTag(ItemStack stack) {
        return !stack.m_41619_() && (stack.m_204117_(NAG_GUIDEBOOKS) || stack.m_204117_(NAG_GUIDEBOOKS_LEGACY));
    }
}
