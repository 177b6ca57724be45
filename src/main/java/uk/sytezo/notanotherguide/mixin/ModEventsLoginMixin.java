/*
 * Routes Dead Air's first-join field guide grant through NAG. The redirected call checks
 * NagDeadAirGrantGate first and skips the grant while it says to suppress. Otherwise it forwards
 * the same player to the real method through ModEventsInvoker.
 */
package uk.sytezo.notanotherguide.mixin;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import uk.sytezo.notanotherguide.integration.NagDeadAirGrantGate;
import uk.sytezo.unbound.dead_air.events.ModEvents;

/**
 * Redirects the {@code grantFieldGuideIfFirstJoin} call inside {@code ModEvents.onPlayerLoggedIn}
 * and skips it while {@link NagDeadAirGrantGate#shouldSuppressGrant(ServerPlayer)} returns
 * {@code true}.
 */
@Mixin(value = ModEvents.class, remap = false)
public class ModEventsLoginMixin {

    @Redirect(
            method = "onPlayerLoggedIn",
            remap = false,
            at = @At(
                    value = "INVOKE",
                    remap = false,
                    target = "Luk/sytezo/unbound/dead_air/events/ModEvents;"
                            + "grantFieldGuideIfFirstJoin(Lnet/minecraft/server/level/ServerPlayer;)V"))
    private static void nag$grantFieldGuideIfFirstJoin(ServerPlayer player) {
        // Returning here drops the grant for this login only. Dead Air's own first-join check is
        // never reached, so a later call through the invoker can still grant the guide.
        if (NagDeadAirGrantGate.shouldSuppressGrant(player)) {
            return;
        }
        // The redirect replaces the call site, so the original method has to be reached through
        // the invoker. Calling ModEvents directly here would not work.
        ModEventsInvoker.grantFieldGuideIfFirstJoin(player);
    }
}
