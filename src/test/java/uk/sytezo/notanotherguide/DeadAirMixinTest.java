/*
 * Boots with the Patchouli and Dead Air jars, then calls Dead Air's login handler by reflection on
 * two fresh players and checks what each receives. The first player, under the default config,
 * gets nothing. After the config is rewritten with interceptDeadAirFieldGuide off and reloaded,
 * the next player gets the field guide.
 */
package uk.sytezo.notanotherguide;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;

import standin.Launcher;
import standin.MixinHost;

/** J5: Dead Air's login grant goes through the mod's mixins as the host applies them. */
class DeadAirMixinTest {
    @TempDir
    Path dir;

    @Test
    void grantIsSkippedWhileTheChoiceIsUnresolvedAndPassesThroughWhenNotIntercepted() throws Exception {
        TestGame.modJar(dir, "patchouli");
        TestGame.deadAir(dir);
        Launcher game = Launcher.boot(dir);
        // The class is loaded by name through MixinHost.loader() with initialisation, so the
        // handler invoked is the one the host ran the mixins over.
        Method onLogin = Class.forName("uk.sytezo.unbound.dead_air.events.ModEvents", true, MixinHost.loader())
                .getMethod("onPlayerLoggedIn", PlayerEvent.PlayerLoggedInEvent.class);

        // newPlayer creates the player without a login, so the choice is still unresolved when the
        // handler runs.
        ServerPlayer gated = game.newPlayer("Gated");
        onLogin.invoke(null, new PlayerEvent.PlayerLoggedInEvent(gated));
        assertEquals(List.of(), TestGame.inventory(gated));

        TestGame.config(dir, "interceptDeadAirFieldGuide = false\n");
        game.reloadConfigs();
        ServerPlayer passed = game.newPlayer("Passed");
        onLogin.invoke(null, new PlayerEvent.PlayerLoggedInEvent(passed));
        assertEquals(List.of(TestGame.FIELD_GUIDE), TestGame.inventory(passed));
    }
}
