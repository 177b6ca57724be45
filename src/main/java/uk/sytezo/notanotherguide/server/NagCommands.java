/*
 * Registers the /nag command tree when Forge fires RegisterCommandsEvent. "open" sends the calling
 * player a library-mode UI packet carrying their Dead Air flags. "reset" adds a stricter
 * requirement and clears those flags.
 */
package uk.sytezo.notanotherguide.server;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import uk.sytezo.notanotherguide.network.NagNetwork;
import uk.sytezo.notanotherguide.storage.NagPlayerData;

/**
 * Minimal server commands: /nag open for the NAG library and op-only /nag reset debug command.
 */
@Mod.EventBusSubscriber(modid = "not_another_guide_book")
public class NagCommands {

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // The root's requires predicate applies to both subcommands. It uses argument 0, while
        // reset layers a second predicate using 2 on top of it.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("nag")
                .requires(s -> s.m_6761_(0));

        root.then(Commands.m_82127_("open")
                .executes(ctx -> {
                    var entity = ctx.getSource().m_81373_();
                    if (entity instanceof ServerPlayer sp) {
                        // The first argument is false, so the client opens library mode rather
                        // than first join. Both Dead Air flags are read from NagPlayerData at the
                        // moment the command runs.
                        NagNetwork.sendToPlayer(sp, new NagNetwork.S2COpenNagUiPacket(
                                false,
                                NagPlayerData.isDeadAirFieldGuideResolved(sp),
                                NagPlayerData.tookDeadAirFieldGuide(sp)));
                        ctx.getSource().m_288197_(() -> Component.m_237113_("Opening NAG library."), true);
                        return 1;
                    }
                    // A source with no player entity, such as the console, gets an error message.
                    // Returning 0 reports that the command did nothing.
                    ctx.getSource().m_81352_(Component.m_237113_("Players only."));
                    return 0;
                }));

        root.then(Commands.m_82127_("reset")
                .requires(s -> s.m_6761_(2))
                .executes(ctx -> {
                    var entity = ctx.getSource().m_81373_();
                    if (entity instanceof ServerPlayer sp) {
                        // This only clears the Dead Air progress flags. It does not reset the
                        // first-join state or the allowed guide keys.
                        NagPlayerData.clearDeadAirProgressForDebug(sp);
                        ctx.getSource().m_288197_(() -> Component.m_237113_("NAG / Dead Air field guide flags cleared (debug)."), true);
                        return 1;
                    }
                    ctx.getSource().m_81352_(Component.m_237113_("Players only."));
                    return 0;
                }));

        // The subcommands must be attached with then before the root is registered, or they would
        // be missing from the registered tree.
        event.getDispatcher().register(root);
    }
}
