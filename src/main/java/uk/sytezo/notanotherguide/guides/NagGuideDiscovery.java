/*
 * Builds and queries the catalog of guide item stacks. On the client, the catalog comes from
 * scanning the mods folder for Patchouli book.json files, both inside jars and as loose data
 * folders, then merging items in the guide tags, the hard-coded known guides and one Patchouli
 * catalog stack per book, sorted by stack key. The server overloads hand off to the
 * NagPackGuideIndex snapshot. A stack key is either the item's registry id or
 * "patchouli:guide_book|" plus the book id, and it drives deduplication, lookup and allow-list
 * matching.
 */
package uk.sytezo.notanotherguide.guides;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

import uk.sytezo.extraspecial.esc.mod.EscMods;
import uk.sytezo.notanotherguide.NagDebug;

public final class NagGuideDiscovery {
    private static final Pattern PATCHOULI_BOOK_JSON =
            Pattern.compile("^data/([^/]+)/patchouli_books/([^/]+)/book\\.json$");

    private NagGuideDiscovery() {}

    /**
     * Client-side catalog, rebuilt by a fresh scan on each call; if no mods folder can be found,
     * the Patchouli scans add nothing, so only tag and known guides remain.
     */
    public static List<ItemStack> discoverGuideStacks() {
        return buildClientCatalog(resolveClientModsDirectory());
    }

    /**
     * Unlike the other server helpers, which call ensureServer, this rebuilds the server index on
     * every call.
     */
    public static List<ItemStack> discoverGuideStacks(MinecraftServer server) {
        return NagPackGuideIndex.rebuildServer(server).catalog();
    }

    /**
     * Returns a copy, so callers cannot alter the stack held in the catalog, and returns the empty
     * stack for null or empty input or when nothing matches.
     */
    public static ItemStack findCatalogStack(MinecraftServer server, String stackKey) {
        if (server == null || stackKey == null || stackKey.isEmpty()) {
            return ItemStack.f_41583_;
        }
        for (ItemStack stack : NagPackGuideIndex.ensureServer(server).catalog()) {
            if (stackKey.equals(stackKey(stack))) {
                return stack.m_41777_();
            }
        }

        // Fallback for Patchouli keys: compares only the book id read from each catalog stack's
        // NBT.
        String patchouliPrefix = "patchouli:guide_book|";
        if (stackKey.startsWith(patchouliPrefix)) {
            String bookId = stackKey.substring(patchouliPrefix.length());
            for (ItemStack stack : NagPackGuideIndex.ensureServer(server).catalog()) {
                String book = getPatchouliBookId(stack);
                if (bookId.equals(book)) {
                    return stack.m_41777_();
                }
            }
        }

        return ItemStack.f_41583_;
    }

    public static ItemStack resolveGrantStack(ItemStack catalogStack, MinecraftServer server) {
        return NagPackGuideIndex.ensureServer(server).resolveGrantStack(catalogStack);
    }

    public static Set<String> expandAllowKeys(Collection<String> keys, MinecraftServer server) {
        return NagPackGuideIndex.ensureServer(server).expandAllowKeys(keys);
    }

    public static boolean matchesAllowList(Set<String> allowedKeys, ItemStack stack, MinecraftServer server) {
        return NagPackGuideIndex.ensureServer(server).matchesAllowList(allowedKeys, stack);
    }

    /**
     * Returns null unless the item is patchouli:guide_book and its NBT holds a non-empty
     * "patchouli:book" string; a missing key reads as an empty string, which is also treated as
     * null.
     */
    public static String getPatchouliBookId(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null || !"patchouli".equals(id.m_135827_()) || !"guide_book".equals(id.m_135815_())) {
            return null;
        }
        if (!stack.m_41782_()) {
            return null;
        }
        String book = stack.m_41783_().m_128461_("patchouli:book");
        return book.isEmpty() ? null : book;
    }

    /**
     * Example: a guide book tagged with book "mymod:manual" gives
     * "patchouli:guide_book|mymod:manual", while a Patchouli book without that NBT falls through
     * to the plain "patchouli:guide_book".
     */
    public static String stackKey(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null) {
            return "unknown";
        }
        String bookId = getPatchouliBookId(stack);
        if (bookId != null) {
            return patchouliStackKey(bookId);
        }
        return id.toString();
    }

    public static String patchouliStackKey(String fullBookId) {
        return "patchouli:guide_book|" + fullBookId;
    }

    /**
     * Walks every registered item and keeps those in either guide tag; `seen` drops stacks whose
     * key is already present, and `managedItemIds` is optional (null skips recording ids).
     */
    static void collectExplicitTagGuides(Set<String> seen, List<ItemStack> out, Set<String> managedItemIds) {
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            ItemStack stack = new ItemStack(item);
            if (!NagGuideTags.stackMatchesPackGuideTag(stack)) {
                continue;
            }
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
            if (id == null) {
                continue;
            }
            if (seen.add(stackKey(stack))) {
                out.add(stack);
                if (managedItemIds != null) {
                    managedItemIds.add(id.toString());
                }
            }
        }
    }

    /**
     * Sources are added in a fixed order (tag guides, then known guides, then Patchouli books)
     * with one shared `seen` set, so for a duplicate key the earlier source wins; the result is
     * sorted and returned as an unmodifiable copy.
     */
    private static List<ItemStack> buildClientCatalog(File modsDir) {
        Map<String, String> patchouliBookToItem = new HashMap<>();
        Set<String> allPatchouliBookIds = new HashSet<>();

        collectPatchouliBooksFromJars(modsDir, patchouliBookToItem, allPatchouliBookIds);
        collectLoosePatchouliBooks(modsDir, patchouliBookToItem, allPatchouliBookIds);

        Set<String> seen = new HashSet<>();
        List<ItemStack> out = new ArrayList<>();

        collectExplicitTagGuides(seen, out, null);

        // Ids that do not resolve to a real item are skipped, so a known guide from a mod that is
        // not installed never appears.
        for (ResourceLocation id : NagKnownGuides.all()) {
            Item guide = ForgeRegistries.ITEMS.getValue(id);
            if (guide == null || guide == Items.f_41852_) {
                continue;
            }
            ItemStack stack = new ItemStack(guide);
            if (seen.add(stackKey(stack))) {
                out.add(stack);
            }
        }

        Item patchouliGuideItem = NagPatchouliCatalogHelper.defaultPatchouliItem();
        if (patchouliGuideItem != null && patchouliGuideItem != Items.f_41852_) {
            // Sorted copy of the book ids, so books are processed in a stable alphabetical order
            // regardless of hash-set order.
            TreeSet<String> bookIds = new TreeSet<>(allPatchouliBookIds);
            for (String fullBookId : bookIds) {
                addPatchouliGuideStack(out, seen, patchouliGuideItem, fullBookId, patchouliBookToItem);
            }
        }

        out.sort(Comparator.comparing(NagGuideDiscovery::stackKey));
        for (int i = 0; i < out.size(); i++) {
            NagDebug.log("  catalog[{}] = {}", i, NagDebug.describeStack(out.get(i)));
        }
        return List.copyOf(out);
    }

    /**
     * Uses the mods folder under the running server's directory when a server exists, otherwise
     * the client instance's folder; returns null when neither is available.
     */
    private static File resolveClientModsDirectory() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            return new File(server.m_6237_(), "mods");
        }
        Minecraft mc = Minecraft.m_91087_();
        return mc != null ? new File(mc.f_91069_, "mods") : null;
    }

    /**
     * Each entry path is matched against the regex, e.g.
     * "data/mymod/patchouli_books/manual/book.json" gives book id "mymod:manual". Jars are read in
     * case-insensitive name order, and a later jar's model overwrites an earlier one for the same
     * book. An unreadable jar ends only its own scan.
     */
    private static void collectPatchouliBooksFromJars(File modsDir, Map<String, String> patchouliBookToItem,
            Set<String> allPatchouliBookIds) {
        if (modsDir == null || !modsDir.isDirectory()) {
            return;
        }

        File[] files = modsDir.listFiles((dir, name) -> name.endsWith(".jar"));
        if (files == null) {
            return;
        }

        Arrays.sort(files, Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));

        for (File jarPath : files) {
            // Any failure inside one jar stops reading that jar, but the loop goes on to the next
            // file.
            try (JarFile jf = new JarFile(jarPath)) {
                Enumeration<JarEntry> it = jf.entries();
                while (it.hasMoreElements()) {
                    ZipEntry entry = it.nextElement();
                    Matcher m = PATCHOULI_BOOK_JSON.matcher(entry.getName());
                    if (!m.matches()) {
                        continue;
                    }
                    String fullBookId = m.group(1) + ":" + m.group(2);
                    allPatchouliBookIds.add(fullBookId);

                    String modelItem = readBookModelItem(jf, entry);
                    if (modelItem != null && !modelItem.isEmpty()) {
                        patchouliBookToItem.put(fullBookId, modelItem);
                    }
                }
            } catch (Exception ignored) {
                // best-effort client catalog discovery
            }
        }
    }

    /**
     * Reads loose books under mods/data/<namespace>/patchouli_books/<book>/book.json; this runs
     * after the jar scan, so a loose book's model replaces a jar's model for the same id.
     */
    private static void collectLoosePatchouliBooks(File modsDir, Map<String, String> patchouliBookToItem,
            Set<String> allPatchouliBookIds) {
        if (modsDir == null || !modsDir.isDirectory()) {
            return;
        }

        File dataRoot = new File(modsDir, "data");
        if (!dataRoot.isDirectory()) {
            return;
        }

        File[] namespaces = dataRoot.listFiles(File::isDirectory);
        if (namespaces == null) {
            return;
        }

        for (File namespaceDir : namespaces) {
            File booksRoot = new File(namespaceDir, "patchouli_books");
            if (!booksRoot.isDirectory()) {
                continue;
            }
            File[] books = booksRoot.listFiles(File::isDirectory);
            if (books == null) {
                continue;
            }
            for (File bookDir : books) {
                File bookJson = new File(bookDir, "book.json");
                if (!bookJson.isFile()) {
                    continue;
                }
                String fullBookId = namespaceDir.getName() + ":" + bookDir.getName();
                String modelItem = readBookModelItem(bookJson);
                // A loose book is kept only if a mod with its namespace is loaded or its model
                // names an item that resolves.
                if (!EscMods.isLoaded(namespaceDir.getName())
                        && (modelItem == null || NagPatchouliCatalogHelper.resolveItem(modelItem) == null)) {
                    continue;
                }
                allPatchouliBookIds.add(fullBookId);
                if (modelItem != null && !modelItem.isEmpty()) {
                    patchouliBookToItem.put(fullBookId, modelItem);
                }
            }
        }
    }

    /**
     * Returns the book's "model" value when it is a JSON primitive; a missing key, a non-object
     * root or any read or parse error gives null.
     */
    private static String readBookModelItem(JarFile jar, ZipEntry entry) {
        try (InputStreamReader reader = new InputStreamReader(
                jar.getInputStream(entry), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            if (json.has("model") && json.get("model").isJsonPrimitive()) {
                return json.get("model").getAsString();
            }
        } catch (Exception ignored) {
            // best-effort
        }
        return null;
    }

    /**
     * File-based twin of the jar reader, with the same rules: null on a missing or non-primitive
     * "model" or on any error.
     */
    private static String readBookModelItem(File bookJson) {
        try (BufferedReader reader = Files.newBufferedReader(bookJson.toPath(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            if (json.has("model") && json.get("model").isJsonPrimitive()) {
                return json.get("model").getAsString();
            }
        } catch (Exception ignored) {
            // best-effort
        }
        return null;
    }
    /**
     * The stack comes from the helper using the book's model item, if any. An empty result is
     * dropped. Otherwise both the stack's own key and the book's Patchouli key are recorded in
     * `seen`.
     */
    private static void addPatchouliGuideStack(List<ItemStack> out, Set<String> seen, Item patchouliGuideItem,
            String fullBookId, Map<String, String> patchouliBookToItem) {
        String patchouliKey = patchouliStackKey(fullBookId);
        String modelItemId = patchouliBookToItem.get(fullBookId);
        ItemStack stack = NagPatchouliCatalogHelper.catalogStackForBook(fullBookId, modelItemId, patchouliGuideItem);
        if (stack.m_41619_()) {
            return;
        }
        if (seen.add(stackKey(stack))) {
            out.add(stack);
        }
        seen.add(patchouliKey);
    }

    /**
     * Thin wrapper over the helper's parser.
     */
    private static ResourceLocation parseItemId(String id) {
        return NagPatchouliCatalogHelper.parseItemId(id);
    }
}
