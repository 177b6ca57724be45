/*
 * Prepares game directories for the other tests and reads results back. modJar writes a jar named
 * after the mod, holding a minimal mods.toml plus path/content pairs; model and book build the
 * entry paths those pairs use, and standardMods and deadAir assemble the usual mod sets. The
 * remaining helpers look items up in the Forge item registry, list inventories as stack keys,
 * render a screen into a fresh GuiGraphics to read its text, and click labelled buttons through
 * the screen's own click handler.
 */
package uk.sytezo.notanotherguide;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import uk.sytezo.notanotherguide.client.NagStateAware;
import uk.sytezo.notanotherguide.guides.NagGuideDiscovery;

/** Game dirs for the stand-in host: mod jars in mods/, the config file, and reading back what happened. */
final class TestGame {
    /**
     * Item ids of the tagged handbook and of the atlas book's model item.
     */
    static final String HANDBOOK = "guidemod:handbook";
    static final String ATLAS_ITEM = "guidemod:atlas_item";
    /**
     * Stack key of the manual book. It has no model item, so it is keyed as Patchouli's book, then
     * "|", then the book id.
     */
    static final String MANUAL_KEY = "patchouli:guide_book|guidemod:manual";
    static final String FIELD_GUIDE = "dead_air:dead_air_field_guide";

    private TestGame() {}

    /** A mod jar whose mods.toml names modId, holding the given path/content pairs. */
    static void modJar(Path gameDir, String modId, String... entries) throws IOException {
        // entries must come in path, content pairs; an odd count throws at entries[i + 1]. An
        // existing jar with the same name is overwritten.
        Path jar = gameDir.resolve("mods").resolve(modId + ".jar");
        Files.createDirectories(jar.getParent());
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            // Only the modId line is written, which is enough to name the mod.
            put(out, "META-INF/mods.toml", "[[mods]]\nmodId=\"" + modId + "\"\n");
            for (int i = 0; i < entries.length; i += 2) {
                put(out, entries[i], entries[i + 1]);
            }
        }
    }

    private static void put(JarOutputStream out, String name, String content) throws IOException {
        out.putNextEntry(new JarEntry(name));
        out.write(content.getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
    }

    /**
     * Entry path, under assets/, of the item model file for itemId.
     */
    static String model(String itemId) {
        ResourceLocation id = new ResourceLocation(itemId);
        return "assets/" + id.m_135827_() + "/models/item/" + id.m_135815_() + ".json";
    }

    /**
     * Entry path, under data/, of a Patchouli book.json; the loose books the tests write under
     * mods/data follow the same layout below data.
     */
    static String book(String bookId) {
        ResourceLocation id = new ResourceLocation(bookId);
        return "data/" + id.m_135827_() + "/patchouli_books/" + id.m_135815_() + "/book.json";
    }

    /**
     * Patchouli, and a guide mod with a tagged handbook, a book with a registered model item
     * (atlas) and one without (manual).
     */
    static void standardMods(Path gameDir) throws IOException {
        // Patchouli's jar ships the guide_book model. The guidemod jar holds three kinds of guide:
        // the handbook in the nag guidebooks tag, the atlas book whose model names ATLAS_ITEM, and
        // the manual with only a name. Stone is the plain item that is never a guide.
        modJar(gameDir, "patchouli", model("patchouli:guide_book"), "{}");
        modJar(gameDir, "guidemod", model(HANDBOOK), "{}", model(ATLAS_ITEM), "{}", model("guidemod:stone"), "{}",
                "data/nag/tags/items/guidebooks.json", "{\"values\": [\"" + HANDBOOK + "\"]}",
                book("guidemod:manual"), "{\"name\": \"Manual\"}",
                book("guidemod:atlas"), "{\"model\": \"" + ATLAS_ITEM + "\"}");
    }

    static void deadAir(Path gameDir) throws IOException {
        modJar(gameDir, "dead_air", model(FIELD_GUIDE), "{}");
    }

    static void config(Path gameDir, String toml) throws IOException {
        // Replaces the whole file, so settings from an earlier call are not kept. It must be
        // written before boot, or be followed by reloadConfigs.
        Path file = gameDir.resolve("config/not_another_guide_book-common.toml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, toml);
    }

    static ItemStack stack(String itemId) {
        return new ItemStack(item(itemId));
    }

    static Item item(String itemId) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemId));
    }

    static void give(ServerPlayer player, String itemId) {
        player.m_150109_().m_36054_(stack(itemId));
    }

    /** The stack keys in the player's inventory, slot order, one per stack. */
    static List<String> inventory(ServerPlayer player) {
        List<String> keys = new ArrayList<>();
        // Stacks for which m_41619_ is true are skipped, so an emptied inventory yields List.of().
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_()) {
                keys.add(NagGuideDiscovery.stackKey(stack));
            }
        }
        return keys;
    }

    /** A client screen that records the last NAG state applied to it. */
    static final class StateProbe extends Screen implements NagStateAware {
        /**
         * Stays empty until a packet arrives, so it never equals a three-flag list by accident.
         */
        List<Boolean> state = List.of();

        StateProbe() {
            super(Component.m_237113_("probe"));
        }

        @Override
        public void applyNagState(boolean firstJoinDone, boolean deadAirResolved, boolean deadAirTook) {
            state = List.of(firstJoinDone, deadAirResolved, deadAirTook);
        }
    }

    static List<String> drawnText(Screen screen) {
        GuiGraphics graphics = new GuiGraphics();
        // Each call renders again, so the text reflects the screen's state at that moment.
        screen.m_88315_(graphics, 0, 0, 0);
        return graphics.texts().stream().map(GuiGraphics.Text::text).toList();
    }

    static Button button(Screen screen, String label) {
        // The first button with a matching label wins; if none matches, an AssertionError names
        // both the label and the screen.
        return screen.m_6702_().stream().filter(b -> b.m_6035_().getString().equals(label)).findFirst()
                .orElseThrow(() -> new AssertionError("no button " + label + " on " + screen));
    }

    /** Clicks in the middle of the button with this label, through the screen's own click handling. */
    static void click(Screen screen, String label) {
        Button b = button(screen, label);
        // Dividing by 2.0 keeps the point exact for odd sizes; 0 is the same button value that
        // clickBigItem passes.
        screen.m_6375_(b.m_252754_() + b.m_5711_() / 2.0, b.m_252907_() + b.m_93694_() / 2.0, 0);
    }
}
