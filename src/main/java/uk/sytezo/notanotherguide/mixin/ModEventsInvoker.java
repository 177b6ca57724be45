package uk.sytezo.notanotherguide.mixin;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

import uk.sytezo.unbound.dead_air.events.ModEvents;

/**
 * Invoker for Dead Air's first-join field guide grant, so NAG can call it directly.
 */
@Mixin(value = ModEvents.class, remap = false)
public interface ModEventsInvoker {
    @Invoker(value = "grantFieldGuideIfFirstJoin", remap = false)
    static void grantFieldGuideIfFirstJoin(ServerPlayer player) {
        throw new AssertionError();
    }
}
