/*
 * Decides whether a player's inventory may accept a stack, refusing only guides that
 * NagGuideGatekeeper manages and that the player may not possess.
 */
package uk.sytezo.notanotherguide.server;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import uk.sytezo.notanotherguide.NagDebug;

public final class NagGuideInventoryHooks {
    private NagGuideInventoryHooks() {}

    /**
     * Any check that passes returns true early; only a stack that fails every check is logged and
     * rejected.
     */
    public static boolean mayInsert(ServerPlayer player, ItemStack stack) {
        if (stack.m_41619_() || NagGuideGatekeeper.isInternalGrant(player)) return true;
        if (!NagGuideGatekeeper.shouldEnforce(player)) return true;
        if (!NagGuideGatekeeper.isManagedGuide(player, stack)) return true;
        if (NagGuideGatekeeper.mayPossess(player, stack)) return true;
        NagDebug.log("Blocked unauthorized guide insert for {}: {}",
                player.m_36316_().getName(),
                NagDebug.describeStack(stack));
        return false;
    }
}
