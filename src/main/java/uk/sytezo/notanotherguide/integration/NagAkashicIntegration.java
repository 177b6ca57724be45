package uk.sytezo.notanotherguide.integration;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import uk.sytezo.extraspecial.esc.mod.EscMods;
import uk.sytezo.notanotherguide.Config;

/**
 * Akashic Tome integration ({@code akashictome} mod).
 * <p>
 * The tome is a custom item (not a Patchouli book). A morphed tome is recognised by the NBT flag
 * {@code akashictome:is_morphing}.
 */
public final class NagAkashicIntegration {
    public static final String MOD_ID = "akashictome";

    /** Base tome item registry id. */
    private static final ResourceLocation TOME_ITEM = new ResourceLocation(MOD_ID, "tome");

    /** NBT flag set on a stack while the tome is morphed. */
    public static final String TAG_MORPHING = MOD_ID + ":is_morphing";

    private NagAkashicIntegration() {}

    public static boolean isEnabled() {
        return Config.integrateAkashicTome && isLoaded();
    }

    public static boolean isLoaded() {
        return EscMods.isLoaded(MOD_ID);
    }

    public static boolean isBaseTome(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return TOME_ITEM.equals(id);
    }

    /** True when the stack is an Akashic Tome or is in morphed (disguised guide) state. */
    public static boolean isAkashicTomeStack(ItemStack stack) {
        if (!isEnabled() || stack == null || stack.m_41619_()) return false;
        if (isBaseTome(stack)) return true;
        return stack.m_41782_() && stack.m_41783_().m_128471_(TAG_MORPHING);
    }

    /** Morphed form active (the stack is no longer the base tome item). */
    public static boolean isMorphedGuide(ItemStack stack) {
        return isAkashicTomeStack(stack) && !isBaseTome(stack);
    }
}
