/*
 * Checks what boot sets up and how the config file steers behaviour. This covers the default
 * config written on first boot, the network channel, the login intro, values read from a written
 * file and reread on reload, and debug lines sent to System.err. Each test boots from its own
 * temporary directory.
 */
package uk.sytezo.notanotherguide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;

import standin.Launcher;
import uk.sytezo.notanotherguide.client.NagFirstJoinIntroScreen;

/** J1 load, J2 config file, J18 debug logging. */
class LoadTest {
    @TempDir
    Path dir;

    @Test
    void loadingRegistersConfigChannelAndForgeHandlers() throws Exception {
        Launcher game = Launcher.boot(dir);

        // No test wrote this file, so its presence and its keys show that boot writes a full
        // default config.
        String file = Files.readString(dir.resolve("config/not_another_guide_book-common.toml"));
        for (String key : List.of("debugLogging", "interceptDeadAirFieldGuide", "showFirstJoinScreen",
                "enforceGuideOwnership", "integrateAkashicTome")) {
            assertTrue(file.contains(key + " = "), key);
        }
        // The defaults are: first-join screen on, ownership enforcement on, debug logging off.
        assertTrue(Config.showFirstJoinScreen && Config.enforceGuideOwnership && !Config.debugLogging);
        // The main channel must register exactly four messages.
        assertEquals(4, NetworkRegistry.channel(new ResourceLocation(Not_another_guide_book.MODID, "main")).messageCount());

        game.connect("Steve");
        game.runTasks();
        assertInstanceOf(NagFirstJoinIntroScreen.class, game.client.f_91080_);
    }

    @Test
    void configFileValuesChangeBehaviourAndReloadingRereadsThem() throws Exception {
        TestGame.standardMods(dir);
        // With both switches off, login neither opens a screen nor takes the held handbook.
        TestGame.config(dir, "showFirstJoinScreen = false\nenforceGuideOwnership = false\n");
        Launcher game = Launcher.boot(dir);
        ServerPlayer player = game.newPlayer("Alex");
        TestGame.give(player, TestGame.HANDBOOK);
        game.login(player);
        game.runTasks();
        assertNull(game.client.f_91080_);
        assertEquals(List.of(TestGame.HANDBOOK), TestGame.inventory(player));

        // Turning enforcement on takes effect after reloadConfigs, with no reboot. The next login
        // strips the handbook right away, before any runTasks.
        TestGame.config(dir, "showFirstJoinScreen = false\nenforceGuideOwnership = true\n");
        game.reloadConfigs();
        assertTrue(Config.enforceGuideOwnership);
        ServerPlayer next = game.newPlayer("Sam");
        TestGame.give(next, TestGame.HANDBOOK);
        game.login(next);
        assertEquals(List.of(), TestGame.inventory(next));
    }

    @Test
    void debugLoggingPrintsPrefixedLinesOnlyWhenOn() throws Exception {
        TestGame.standardMods(dir);
        TestGame.config(dir, "debugLogging = true\n");
        String on = bootCapturingLog();
        // With three catalog entries the manual key sits at index 2, and every line carries the
        // mod id prefix.
        assertTrue(on.contains("[not_another_guide_book] Pack guide index built: 3 catalog entr(ies)"), on);
        assertTrue(on.contains("[not_another_guide_book]   catalog[2] = " + TestGame.MANUAL_KEY + " x1"), on);

        TestGame.config(dir, "debugLogging = false\n");
        // The same boot with logging off prints no prefixed line at all.
        assertFalse(bootCapturingLog().contains("[not_another_guide_book]"));
    }

    private String bootCapturingLog() throws Exception {
        // System.err is swapped for an autoflushing buffer and restored in finally, so a failed
        // boot does not leave later output going into this buffer.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            Launcher.boot(dir).connect("Sam");
        } finally {
            System.setErr(err);
        }
        return log.toString();
    }
}
