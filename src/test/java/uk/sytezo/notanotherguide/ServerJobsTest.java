/*
 * Exercises the server side: pack guide indexing at start, allow-list matching, guide stripping on
 * login and on tick, selection packets, the state request, the nag commands, advancement
 * revocation and Akashic Tome handling. Every test begins with the standard mods from the
 * BeforeEach method, adds any extra jars or files, then boots. Client-to-server packets go through
 * NagNetwork.CHANNEL and take effect only once runTasks runs, which also delivers any replies to
 * the client. Results are read back as inventory keys, player data flags, advancement progress and
 * the client's f_91080_.
 */
package uk.sytezo.notanotherguide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static uk.sytezo.notanotherguide.TestGame.ATLAS_ITEM;
import static uk.sytezo.notanotherguide.TestGame.FIELD_GUIDE;
import static uk.sytezo.notanotherguide.TestGame.HANDBOOK;
import static uk.sytezo.notanotherguide.TestGame.MANUAL_KEY;
import static uk.sytezo.notanotherguide.TestGame.inventory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.advancements.Advancement;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import standin.Launcher;
import uk.sytezo.notanotherguide.client.NagFirstJoinIntroScreen;
import uk.sytezo.notanotherguide.client.NagGuideCarouselScreen;
import uk.sytezo.notanotherguide.guides.NagGuideDiscovery;
import uk.sytezo.notanotherguide.guides.NagGuideEquivalence;
import uk.sytezo.notanotherguide.guides.NagGuideValidation;
import uk.sytezo.notanotherguide.guides.NagPackGuideIndex;
import uk.sytezo.notanotherguide.network.NagNetwork;
import uk.sytezo.notanotherguide.server.NagGuideInventoryHooks;
import uk.sytezo.notanotherguide.storage.NagPlayerData;

/** The server jobs J3, J4, J9-J13, J16 and J17, driven through the stand-in host. */
class ServerJobsTest {
    /**
     * This id is used both as the path of a book.json in the superbwarfare jar and as the
     * patchouli:book tag on a generic guide book stack, so the two refer to the same book.
     */
    private static final String WARFARE_BOOK = "superbwarfare:superb_warfare_manual";

    @TempDir
    Path dir;

    /**
     * Runs before each test, so every boot sees Patchouli and guidemod. Any extra jars a test adds
     * must be written before boot.
     */
    @BeforeEach
    void mods() throws Exception {
        TestGame.standardMods(dir);
    }

    /**
     * With firstJoin true the selection replaces the allow list and completes the first join; with
     * false it adds to the list, as the later-selection tests show.
     */
    private static void select(Launcher game, boolean firstJoin, List<String> keys) {
        NagNetwork.CHANNEL.sendToServer(new NagNetwork.C2SGuideSelectionPacket(firstJoin, keys));
        game.runTasks();
    }

    /**
     * Feedback lines are collected into said, so the returned list is exactly what the command
     * reported. The level becomes 2 when source.m_6761_(2) holds and 0 otherwise.
     * performPrefixedCommand accepts the command with or without a leading slash.
     */
    private static List<String> run(Launcher game, CommandSourceStack source, String command) {
        List<String> said = new ArrayList<>();
        CommandSourceStack listening = new CommandSourceStack(m -> said.add(m.getString()), source.m_6761_(2) ? 2 : 0, source.m_81373_());
        game.server.getCommands().performPrefixedCommand(listening, command);
        return said;
    }

    @Test
    void serverStartIndexesEachPackGuideOnceSortedByKey() throws Exception {
        TestGame.deadAir(dir);
        // The extra jar adds a model-only item, an item tagged under the not_another_guide_book
        // namespace, and a book whose model "extra:Tips" cannot be parsed as an item id.
        TestGame.modJar(dir, "extra", TestGame.model("extra:notes_item"), "{}", TestGame.model("extra:legacy_guide"), "{}",
                "data/not_another_guide_book/tags/items/guidebooks.json", "{\"values\": [\"extra:legacy_guide\"]}",
                TestGame.book("extra:tips"), "{\"model\": \"extra:Tips\"}");
        Path loose = dir.resolve("mods/data/loosemod/patchouli_books/notes/book.json");
        Files.createDirectories(loose.getParent());
        Files.writeString(loose, "{\"model\": \"extra:notes_item\"}");
        // This book sits under a mod directory that has no jar, and it is absent from the expected
        // catalog.
        Path unloaded = dir.resolve("mods/data/ghost/patchouli_books/gone/book.json");
        Files.createDirectories(unloaded.getParent());
        Files.writeString(unloaded, "{}");

        Launcher game = Launcher.boot(dir);
        List<ItemStack> catalog = NagPackGuideIndex.ensureServer(game.server).catalog();
        // The expected order is plain string order of the keys: dead_air:… < extra:legacy_guide <
        // extra:notes_item < guidemod:atlas_item < guidemod:handbook <
        // patchouli:guide_book|extra:tips < patchouli:guide_book|guidemod:manual. The atlas book
        // is listed through its model item, and the tips book through Patchouli's book plus its
        // id.
        assertEquals(List.of(FIELD_GUIDE, "extra:legacy_guide", "extra:notes_item", ATLAS_ITEM, HANDBOOK,
                        "patchouli:guide_book|extra:tips", MANUAL_KEY),
                catalog.stream().map(NagGuideDiscovery::stackKey).toList(), "a model that is no item id falls back to Patchouli's book");
        // Index 6, the manual, is a Patchouli book stack that names its book under the
        // patchouli:book tag.
        assertEquals("guidemod:manual", catalog.get(6).m_41783_().m_128461_("patchouli:book"));
    }

    @Test
    void allowListMatchesBooksByKeyOrModelButNeverByTheBarePatchouliItem() throws Exception {
        Launcher game = Launcher.boot(dir);
        NagPackGuideIndex.Snapshot index = NagPackGuideIndex.ensureServer(game.server);
        // The sorted catalog here is: 0 atlas item, 1 handbook, 2 manual book.
        ItemStack manual = index.catalog().get(2);
        ItemStack atlasBook = TestGame.stack("patchouli:guide_book");
        atlasBook.m_41784_().m_128359_("patchouli:book", "guidemod:atlas");

        // The bare Patchouli item id matches no book, so allowing that id does not admit every
        // Patchouli book.
        assertFalse(index.matchesAllowList(Set.of("patchouli:guide_book"), manual));
        assertTrue(index.matchesAllowList(Set.of(MANUAL_KEY), manual));
        // Matching works both ways between a book and its model item: the item key admits the
        // atlas book stack, and the book key admits the atlas item.
        assertTrue(index.matchesAllowList(Set.of(ATLAS_ITEM), atlasBook), "a model item admits its book");
        assertTrue(index.matchesAllowList(Set.of("patchouli:guide_book|guidemod:atlas"), TestGame.stack(ATLAS_ITEM)));
        // An empty allow list matches nothing, not even the tagged handbook.
        assertFalse(index.matchesAllowList(Set.of(), TestGame.stack(HANDBOOK)));
        // The key with an uppercase path is not a valid item id and is skipped without aborting,
        // so the valid ATLAS_ITEM key still matches.
        assertTrue(index.matchesAllowList(Set.of("guidemod:Atlas", ATLAS_ITEM), atlasBook), "a key that is no item id is passed over");
    }

    @Test
    void firstLoginStripsHeldAndNearbyGuidesAndOpensTheIntro() throws Exception {
        Launcher game = Launcher.boot(dir);
        ServerPlayer player = game.newPlayer("Steve");
        // The handbook is a guide and stone is not, so only the stone should survive login.
        TestGame.give(player, HANDBOOK);
        TestGame.give(player, "guidemod:stone");
        // The entities are placed 3 and 20 blocks along x. Login removes the near dropped guide
        // and leaves the far one.
        ItemEntity near = new ItemEntity(player.m_9236_(), 3, 0, 0, TestGame.stack(HANDBOOK));
        ItemEntity far = new ItemEntity(player.m_9236_(), 20, 0, 0, TestGame.stack(HANDBOOK));
        player.m_9236_().addFreshEntity(near);
        player.m_9236_().addFreshEntity(far);

        // Stripping happens during login itself; runTasks is needed only for the intro to reach
        // the client.
        game.login(player);
        assertEquals(List.of("guidemod:stone"), inventory(player));
        assertFalse(near.m_6084_());
        assertTrue(far.m_6084_());
        game.runTasks();
        assertInstanceOf(NagFirstJoinIntroScreen.class, game.client.f_91080_);

        // Until the choice is made, a guide given later is stripped again on the next server tick.
        TestGame.give(player, HANDBOOK);
        game.server.tick();
        assertEquals(List.of("guidemod:stone"), inventory(player));
    }

    @Test
    void withDeadAirLoadedTheGrantFlagIsPresetAndAPrematureFieldGuideStripped() throws Exception {
        TestGame.deadAir(dir);
        Launcher game = Launcher.boot(dir);
        ServerPlayer player = game.newPlayer("Steve");
        TestGame.give(player, FIELD_GUIDE);
        game.login(player);
        game.runTasks();
        // With Dead Air loaded, login presets its grant flag and removes a field guide held before
        // the choice.
        assertTrue(player.getPersistentData().m_128471_(NagPlayerData.DEAD_AIR_FIELD_GUIDE_GRANTED));
        assertEquals(List.of(), inventory(player));
    }

    @Test
    void firstJoinSelectionReplacesAllowListGivesGuidesOnceAndStripsTheRest() throws Exception {
        Launcher game = Launcher.boot(dir);
        ServerPlayer player = game.connect("Steve");
        game.runTasks();
        // The old key is set after connect, so the selection can be seen to replace the list
        // rather than extend it.
        NagPlayerData.addAllowedGuideKeys(player, List.of("old:key"));
        TestGame.give(player, HANDBOOK);

        // The held handbook is stripped as unchosen, and the chosen atlas and manual are given in
        // selection order.
        select(game, true, List.of(ATLAS_ITEM, MANUAL_KEY));
        assertTrue(NagPlayerData.isFirstJoinDone(player));
        assertEquals(List.of(ATLAS_ITEM, MANUAL_KEY), inventory(player));
        assertTrue(NagPlayerData.getAllowedGuideKeys(player).containsAll(List.of(ATLAS_ITEM, MANUAL_KEY)));
        assertFalse(NagPlayerData.getAllowedGuideKeys(player).contains("old:key"));
        // The reply state packet, with first join now done, closes the intro.
        assertNull(game.client.f_91080_, "the state packet closes the intro");

        // Repeating the same selection gives nothing more, so each guide is given only once.
        select(game, true, List.of(ATLAS_ITEM, MANUAL_KEY));
        assertEquals(List.of(ATLAS_ITEM, MANUAL_KEY), inventory(player));
    }

    @Test
    void laterSelectionAddsKeysAndDropsTheGuideWhenTheInventoryIsFull() throws Exception {
        Launcher game = Launcher.boot(dir);
        ServerPlayer player = game.connect("Steve");
        select(game, true, List.of(ATLAS_ITEM));
        while (player.m_150109_().m_36054_(TestGame.stack("guidemod:stone"))) {
            // fill the main inventory
        }

        // With no room left, the newly chosen handbook is dropped as an item entity inside the
        // player's bounding box. Its key is still added alongside ATLAS_ITEM.
        select(game, false, List.of(HANDBOOK));
        assertTrue(NagPlayerData.getAllowedGuideKeys(player).containsAll(List.of(ATLAS_ITEM, HANDBOOK)));
        List<String> dropped = player.m_9236_().m_45976_(ItemEntity.class, player.m_20191_()).stream()
                .map(item -> NagGuideDiscovery.stackKey(item.m_32055_())).toList();
        assertEquals(List.of(HANDBOOK), dropped);
    }

    @Test
    void oversizedSelectionIsRejectedWholeAndBadKeysAreSkipped() throws Exception {
        Launcher game = Launcher.boot(dir);
        ServerPlayer player = game.connect("Steve");

        // 65 copies exceed the size limit, so the whole packet is refused: first join stays
        // undone, and nothing is given or stored.
        select(game, true, Collections.nCopies(65, HANDBOOK));
        assertFalse(NagPlayerData.isFirstJoinDone(player));
        assertEquals(List.of(), inventory(player));
        assertEquals(List.of(), List.copyOf(NagPlayerData.getAllowedGuideKeys(player)));

        // Unknown and empty keys are skipped, and the duplicate handbook is given and stored only
        // once.
        select(game, true, List.of("nope:none", "", HANDBOOK, HANDBOOK));
        assertEquals(List.of(HANDBOOK), inventory(player));
        assertEquals(List.of(HANDBOOK), List.copyOf(NagPlayerData.getAllowedGuideKeys(player)));
    }

    @Test
    void deadAirChoiceIsRecordedOnceAndTheGuideGivenOnlyWhenChosen() throws Exception {
        TestGame.deadAir(dir);
        Launcher game = Launcher.boot(dir);
        ServerPlayer taker = game.connect("Taker");
        // Choosing the field guide gives it and sends a chat line prefixed "[Dead Air] ".
        select(game, true, List.of(FIELD_GUIDE));
        assertEquals(List.of(FIELD_GUIDE), inventory(taker));
        assertTrue(taker.chat().get(0).getString().startsWith("[Dead Air] "));
        // A second selection without the field guide leaves the recorded choice as taken.
        select(game, true, List.of(HANDBOOK));
        assertTrue(NagPlayerData.isDeadAirFieldGuideResolved(taker) && NagPlayerData.tookDeadAirFieldGuide(taker));

        ServerPlayer decliner = game.connect("Decliner");
        // A player who never picks the field guide is recorded as resolved and declined, and gets
        // only the handbook.
        select(game, true, List.of(HANDBOOK));
        assertTrue(NagPlayerData.isDeadAirFieldGuideResolved(decliner));
        assertFalse(NagPlayerData.tookDeadAirFieldGuide(decliner));
        assertEquals(List.of(HANDBOOK), inventory(decliner));
    }

    @Test
    void stateRequestAnswersWithThePlayersThreeFlags() throws Exception {
        Launcher game = Launcher.boot(dir);
        ServerPlayer player = game.connect("Steve");
        // The flags are set directly, with no selection. The reply reaches the probe as
        // firstJoinDone, deadAirResolved, deadAirTook, so the list is (true, true, false).
        NagPlayerData.setFirstJoinDone(player);
        NagPlayerData.resolveDeadAirFieldGuide(player, false);
        TestGame.StateProbe probe = new TestGame.StateProbe();
        game.client.m_91152_(probe);

        NagNetwork.CHANNEL.sendToServer(new NagNetwork.C2SRequestNagStatePacket());
        game.runTasks();
        assertEquals(List.of(true, true, false), probe.state);
    }

    @Test
    void nagOpenOpensTheLibraryForPlayersOnly() throws Exception {
        Launcher game = Launcher.boot(dir);
        ServerPlayer player = game.connect("Steve");
        game.runTasks();
        // Typed by the player, the command opens the library after runTasks and confirms in chat;
        // from the server source it only answers "Players only.".
        game.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/nag open");
        game.runTasks();
        assertInstanceOf(NagGuideCarouselScreen.class, game.client.f_91080_);
        assertEquals("Opening NAG library.", player.chat().get(0).getString());

        assertEquals(List.of("Players only."), run(game, game.server.createCommandSourceStack(), "nag open"));
    }

    @Test
    void nagResetNeedsLevelTwoAndClearsFlagsAndAllowList() throws Exception {
        Launcher game = Launcher.boot(dir);
        ServerPlayer player = game.connect("Steve");
        select(game, true, List.of(HANDBOOK));

        // Below level 2 the reset command is reported unknown, and the first-join flag stays set.
        game.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "nag reset");
        assertTrue(player.chat().get(0).getString().startsWith("Unknown or incomplete command"));
        assertTrue(NagPlayerData.isFirstJoinDone(player));

        player.setPermissionLevel(2);
        // At level 2, reset clears first join and empties the allow list; from the server source
        // it answers "Players only." instead.
        game.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "nag reset");
        assertFalse(NagPlayerData.isFirstJoinDone(player));
        assertEquals(List.of(), List.copyOf(NagPlayerData.getAllowedGuideKeys(player)));

        assertEquals(List.of("Players only."), run(game, game.server.createCommandSourceStack(), "nag reset"));
    }

    @Test
    void autoGrantAdvancementIsRevokedAndItsBookStrippedUntilChosen() throws Exception {
        // The superbwarfare jar holds an advancement with one criterion, tick, and one Patchouli
        // book.
        TestGame.modJar(dir, "superbwarfare", "data/superbwarfare/advancements/main/root.json", "{\"criteria\": {\"tick\": {}}}",
                TestGame.book(WARFARE_BOOK), "{}");
        Launcher game = Launcher.boot(dir);
        ServerPlayer player = game.connect("Steve");
        select(game, true, List.of(HANDBOOK));
        // The player has chosen only the handbook, so the warfare book is not on the allow list.
        Advancement root = game.server.m_129889_().m_136041_(new ResourceLocation("superbwarfare", "main/root"));

        giveWarfareBook(player);
        // Awarding the criterion leaves the advancement not done and strips the book.
        player.m_8960_().m_135988_(root, "tick");
        assertFalse(player.m_8960_().m_135996_(root).m_8193_());
        assertEquals(List.of(HANDBOOK), inventory(player));

        giveWarfareBook(player);
        // Progress granted directly on the progress object is also undone, here by the server
        // tick, with f_19797_ set to 9 first.
        player.m_8960_().m_135996_(root).grantProgress("tick");
        player.f_19797_ = 9;
        game.server.tick();
        assertFalse(player.m_8960_().m_135996_(root).m_8193_());
        assertEquals(List.of(HANDBOOK), inventory(player));

        // Once the book's key is chosen, the selection gives the book, and awarding the criterion
        // now completes the advancement.
        select(game, false, List.of(NagGuideDiscovery.patchouliStackKey(WARFARE_BOOK)));
        player.m_8960_().m_135988_(root, "tick");
        assertTrue(player.m_8960_().m_135996_(root).m_8193_());
        assertEquals(List.of(HANDBOOK, NagGuideDiscovery.patchouliStackKey(WARFARE_BOOK)), inventory(player));
    }

    private static void giveWarfareBook(ServerPlayer player) {
        // Builds a generic Patchouli book naming WARFARE_BOOK in its patchouli:book tag and
        // inserts it straight into the inventory, so only the later checks can remove it.
        ItemStack book = TestGame.stack("patchouli:guide_book");
        book.m_41784_().m_128359_("patchouli:book", WARFARE_BOOK);
        player.m_150109_().m_36054_(book);
    }

    @Test
    void akashicBaseTomeIsAlwaysAllowedAndAMorphedTomeHeldToTheAllowList() throws Exception {
        // The tome is added to the nag guidebooks tag, so it counts as a guide.
        TestGame.modJar(dir, "akashictome", TestGame.model("akashictome:tome"), "{}",
                "data/nag/tags/items/guidebooks.json", "{\"values\": [\"akashictome:tome\"]}");
        Launcher game = Launcher.boot(dir);
        ServerPlayer player = game.newPlayer("Steve");
        TestGame.give(player, "akashictome:tome");
        player.m_150109_().m_36054_(morphed(HANDBOOK));
        // At login the plain tome is kept even though it was not chosen, while the morphed
        // handbook is stripped.
        game.login(player);
        assertEquals(List.of("akashictome:tome"), inventory(player));

        select(game, true, List.of(HANDBOOK));
        player.m_150109_().m_36054_(morphed(HANDBOOK));
        player.m_150109_().m_36054_(morphed(ATLAS_ITEM));
        // After the empty later selection, the morphed atlas item is gone and the morphed handbook
        // stays, since the handbook is now allowed. That leaves tome, the handbook given by the
        // selection, then the morphed handbook.
        select(game, false, List.of());
        assertEquals(List.of("akashictome:tome", HANDBOOK, HANDBOOK), inventory(player));
    }

    private static ItemStack morphed(String itemId) {
        ItemStack stack = TestGame.stack(itemId);
        // Marks the stack with the akashictome:is_morphing flag; its stack key stays the plain
        // item id.
        stack.m_41784_().m_128379_("akashictome:is_morphing", true);
        return stack;
    }

    @Test
    void guideRuleCallsAnswerFromRegistryTagsKnownGuidesAndAllowList() throws Exception {
        TestGame.deadAir(dir);
        Launcher game = Launcher.boot(dir);
        ServerPlayer player = game.connect("Steve");

        // With Dead Air loaded, the field guide is a guide, and so is the tagged handbook. The
        // atlas item, which is only a book's model, and an unknown id are not.
        assertTrue(NagGuideValidation.isAllowedGuide(new ResourceLocation(FIELD_GUIDE)));
        assertTrue(NagGuideValidation.isAllowedGuide(new ResourceLocation(HANDBOOK)));
        assertFalse(NagGuideValidation.isAllowedGuide(new ResourceLocation(ATLAS_ITEM)));
        assertFalse(NagGuideValidation.isAllowedGuide(new ResourceLocation("nope:none")));
        ItemStack book = TestGame.stack("patchouli:guide_book");
        // A Patchouli book with no book id is not a guide; naming guidemod:atlas makes it one.
        assertFalse(NagGuideValidation.isAllowedGuideStack(book));
        book.m_41784_().m_128359_("patchouli:book", "guidemod:atlas");
        assertTrue(NagGuideValidation.isAllowedGuideStack(book));

        // Unchosen guides may not enter the inventory while plain items may, and a spectator is
        // exempt.
        assertFalse(NagGuideInventoryHooks.mayInsert(player, TestGame.stack(HANDBOOK)));
        assertTrue(NagGuideInventoryHooks.mayInsert(player, TestGame.stack("guidemod:stone")));
        player.setSpectator(true);
        assertTrue(NagGuideInventoryHooks.mayInsert(player, TestGame.stack(HANDBOOK)));

        TestGame.give(player, ATLAS_ITEM);
        // Holding the atlas item counts as having the atlas book, but not the manual.
        assertTrue(NagGuideEquivalence.playerHasGuide(player, book), "a book and its model item are the same guide");
        book.m_41784_().m_128359_("patchouli:book", "guidemod:manual");
        assertFalse(NagGuideEquivalence.playerHasGuide(player, book));
    }
}
