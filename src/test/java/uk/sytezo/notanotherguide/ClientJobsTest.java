/*
 * Boots a game in a temporary directory, connects a player, then drives the client as a user
 * would: it sends server-to-client packets, clicks labelled buttons, presses keys and ticks, then
 * checks which screen f_91080_ holds and what it draws. start must run first in each test, because
 * it fills the shared game and player fields. Packets and selections take effect only after
 * game.runTasks(), so every check of their result comes after that call. Confirmed choices are
 * read back on the server side through NagPlayerData.
 */
package uk.sytezo.notanotherguide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static uk.sytezo.notanotherguide.TestGame.ATLAS_ITEM;
import static uk.sytezo.notanotherguide.TestGame.MANUAL_KEY;
import static uk.sytezo.notanotherguide.TestGame.click;
import static uk.sytezo.notanotherguide.TestGame.drawnText;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.server.level.ServerPlayer;

import standin.Launcher;
import uk.sytezo.notanotherguide.client.NagClientUi;
import uk.sytezo.notanotherguide.client.NagFirstJoinIntroScreen;
import uk.sytezo.notanotherguide.client.NagGuideCarouselScreen;
import uk.sytezo.notanotherguide.guides.NagGuideDiscovery;
import uk.sytezo.notanotherguide.network.NagNetwork;
import uk.sytezo.notanotherguide.storage.NagPlayerData;

/** The client jobs J6-J8, J14 and J15: packets to screens, the screens themselves, and the ways into the library. */
class ClientJobsTest {
    /**
     * A fresh directory per test serves as the game directory, so mod jars and loose book files
     * never carry over between tests.
     */
    @TempDir
    Path dir;

    /**
     * Both stay null until start runs.
     */
    private Launcher game;
    private ServerPlayer player;

    /**
     * With guides, the standard mod jars are written before boot, and the later tests read a
     * three-guide catalog from them; without guides the catalog is empty. Running tasks after
     * connecting lets the login packets land, so the returned f_91080_ is the screen that login
     * produced, which is the intro in these tests.
     */
    private Screen start(boolean withGuides) throws Exception {
        if (withGuides) {
            TestGame.standardMods(dir);
        }
        game = Launcher.boot(dir);
        player = game.connect("Steve");
        game.runTasks();
        return game.client.f_91080_;
    }

    /** A left click on the carousel's big item (the middle of its centre column, raised 12px). */
    private void clickBigItem() {
        // Raw coordinates go straight to m_6375_ because click can only find labelled buttons.
        // These numbers must change if the carousel layout moves.
        game.client.f_91080_.m_6375_(213, 100, 0);
    }

    @Test
    void packetsOpenTheIntroOrTheLibraryAndStateReachesAStateAwareScreen() throws Exception {
        start(false);
        // Passing null first means the intro seen next can only have come from the packet, not
        // from the login.
        game.client.m_91152_(null);
        NagNetwork.sendToPlayer(player, new NagNetwork.S2COpenNagUiPacket(true, false, false));
        game.runTasks();
        assertInstanceOf(NagFirstJoinIntroScreen.class, game.client.f_91080_);

        // A different flag set on the same packet opens the library instead, which is recognised
        // by its "Guide library" text.
        NagNetwork.sendToPlayer(player, new NagNetwork.S2COpenNagUiPacket(false, true, true));
        game.runTasks();
        assertTrue(drawnText(game.client.f_91080_).contains("Guide library"));

        TestGame.StateProbe probe = new TestGame.StateProbe();
        game.client.m_91152_(probe);
        // The probe records the three booleans in packet order, so the list equals the constructor
        // arguments exactly.
        NagNetwork.sendToPlayer(player, new NagNetwork.S2CNagStatePacket(true, false, true));
        game.runTasks();
        assertEquals(List.of(true, false, true), probe.state);
    }

    @Test
    void introShowsItsTextsHoldsOnEscAndLeadsToTheCarousel() throws Exception {
        Screen intro = start(false);
        List<String> text = drawnText(intro);
        assertTrue(text.containsAll(List.of("Welcome! Choose your guide books", "Choose guide books",
                "You can get more guides later from the library.")), text.toString());
        assertTrue(text.stream().anyMatch(line -> line.startsWith("This pack has guide books")), text.toString());

        // Escape must not dismiss the intro: the very same instance stays.
        game.client.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertSame(intro, game.client.f_91080_);

        click(intro, "Choose guide books");
        assertTrue(drawnText(game.client.f_91080_).contains("Choose your guide books"));
        // Back yields an intro screen again, whether a new instance or the same one.
        click(game.client.f_91080_, "Back");
        assertInstanceOf(NagFirstJoinIntroScreen.class, game.client.f_91080_);

        // A state packet whose first flag is true leaves f_91080_ null, which closes the intro.
        NagNetwork.sendToPlayer(player, new NagNetwork.S2CNagStatePacket(true, false, false));
        game.runTasks();
        assertNull(game.client.f_91080_);
    }

    @Test
    void carouselWrapsTogglesAndConfirmsTheSelectionInClickOrder() throws Exception {
        click(start(true), "Choose guide books");
        Screen carousel = game.client.f_91080_;
        assertTrue(drawnText(carousel).containsAll(List.of("Guide 1 of 3", "Selected: 0")));
        // With three guides, "<" from guide 1 wraps to guide 3, and ">" wraps back to 1.
        click(carousel, "<");
        assertTrue(drawnText(carousel).contains("Guide 3 of 3"));
        click(carousel, ">");
        assertTrue(drawnText(carousel).contains("Guide 1 of 3"));

        // Trace: guide 3 is the manual, so the first big-item click selects it (Selected: 1). Then
        // ">" wraps to guide 1, the atlas item, which is selected (2), deselected (1) and selected
        // again (2). The click order is therefore manual, then atlas.
        click(carousel, "<");
        clickBigItem();
        click(carousel, ">");
        clickBigItem();
        clickBigItem();
        assertTrue(drawnText(carousel).contains("Selected: 1"));
        clickBigItem();
        // Renders by hand rather than through drawnText, so that both the texts and the drawn
        // items of one frame can be checked.
        GuiGraphics graphics = new GuiGraphics();
        carousel.m_88315_(graphics, 0, 0, 0);
        assertTrue(graphics.texts().stream().anyMatch(t -> t.text().equals("Selected: 2")));
        // The atlas is drawn as the big item, then the grid shows atlas before manual in catalog
        // order, even though the manual was clicked first.
        assertEquals(List.of(ATLAS_ITEM, ATLAS_ITEM, MANUAL_KEY), graphics.items().stream().map(NagGuideDiscovery::stackKey).toList(),
                "the big item, then the preview grid in catalog order");

        // Confirm closes the screen at once; the allow list is only written after runTasks
        // delivers the selection.
        click(carousel, "Confirm");
        assertNull(game.client.f_91080_);
        game.runTasks();
        List<String> allowed = List.copyOf(NagPlayerData.getAllowedGuideKeys(player));
        // The stored order follows the clicks: the manual, chosen first, comes before the atlas.
        assertTrue(allowed.indexOf(MANUAL_KEY) < allowed.indexOf(ATLAS_ITEM), allowed.toString());
        assertTrue(NagPlayerData.isFirstJoinDone(player));
    }

    @Test
    void libraryAsksForStateAndRefreshesWhenItArrives() throws Exception {
        start(true);
        // The loose book is written after the library opens. The first render still counts 3
        // guides; only after runTasks, when the state reply arrives, does the screen refresh and
        // count 4.
        NagClientUi.openLibrary(null);
        Path loose = dir.resolve("mods/data/guidemod/patchouli_books/extra/book.json");
        Files.createDirectories(loose.getParent());
        Files.writeString(loose, "{}");
        assertTrue(drawnText(game.client.f_91080_).contains("Guide 1 of 3"));
        game.runTasks();
        assertTrue(drawnText(game.client.f_91080_).contains("Guide 1 of 4"));
    }

    @Test
    void emptyCatalogShowsTheEmptyTextAndConfirmSendsNoKeys() throws Exception {
        click(start(false), "Choose guide books");
        assertTrue(drawnText(game.client.f_91080_).contains("No guide books were found in this pack."));
        // An empty catalog still lets Confirm finish the first join, with no keys stored.
        click(game.client.f_91080_, "Confirm");
        game.runTasks();
        assertTrue(NagPlayerData.isFirstJoinDone(player));
        assertEquals(List.of(), List.copyOf(NagPlayerData.getAllowedGuideKeys(player)));
    }

    @Test
    void pauseAndInventoryButtonsOpenTheLibraryWhichReturnsToThem() throws Exception {
        start(true);
        PauseScreen pause = new PauseScreen(true);
        game.client.m_91152_(pause);
        // The library opened from pause returns to that same pause instance on Back. Opened from
        // the inventory, it returns to the same inventory on Escape.
        click(pause, "Guide library");
        assertInstanceOf(NagGuideCarouselScreen.class, game.client.f_91080_);
        click(game.client.f_91080_, "Back");
        assertSame(pause, game.client.f_91080_);

        InventoryScreen inventory = new InventoryScreen(game.client.f_91074_);
        game.client.m_91152_(inventory);
        click(inventory, "Guides");
        assertTrue(drawnText(game.client.f_91080_).contains("Guide library"));
        game.client.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertSame(inventory, game.client.f_91080_);
    }

    @Test
    void openLibraryKeyOpensTheLibraryInGameOnly() throws Exception {
        start(false);
        // G is only acted on in tick. While the intro is open the key goes to that screen; only
        // with f_91080_ null does it open the library.
        game.client.pressKey(GLFW.GLFW_KEY_G);
        game.client.tick();
        assertInstanceOf(NagFirstJoinIntroScreen.class, game.client.f_91080_, "keys go to the open screen");

        game.client.m_91152_(null);
        game.client.pressKey(GLFW.GLFW_KEY_G);
        game.client.tick();
        assertInstanceOf(NagGuideCarouselScreen.class, game.client.f_91080_);
    }
}
