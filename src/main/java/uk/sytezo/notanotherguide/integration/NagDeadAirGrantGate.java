package uk.sytezo.notanotherguide.integration;

import net.minecraft.server.level.ServerPlayer;

import uk.sytezo.extraspecial.esc.mod.EscMods;
import uk.sytezo.notanotherguide.Config;
import uk.sytezo.notanotherguide.storage.NagPlayerData;

/**
 * Pure predicate used by {@link uk.sytezo.notanotherguide.mixin.ModEventsLoginMixin} so NAG
 * can suppress Dead Air's first-join field guide grant until the player has resolved that step in NAG.
 */
public final class NagDeadAirGrantGate {

    private NagDeadAirGrantGate() {
    }

    /**
     * Returns {@code true} when NAG wants to block Dead Air's first-join grant because the player
     * has not yet taken or declined the Dead Air field guide.
     */
    public static boolean shouldSuppressGrant(ServerPlayer player) {
        if (!Config.interceptDeadAirFieldGuide) return false;
        if (!EscMods.isLoaded("dead_air")) return false;
        return !NagPlayerData.isDeadAirFieldGuideResolved(player);
    }
}
