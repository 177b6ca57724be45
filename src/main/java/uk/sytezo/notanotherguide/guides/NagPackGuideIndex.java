/*
 * Builds, caches and rebuilds one immutable Snapshot of the guides in the installed pack. The
 * Snapshot combines Patchouli book.json files found under the server's mods folder, both inside
 * jars and in a loose data folder, with explicitly tagged guides and the NagKnownGuides list. The
 * Snapshot then answers whether a stack is a managed guide, widens allowlist keys through each
 * book's model item, and picks the stack to grant. The volatile serverSnapshot holds the current
 * build and is guarded by LOCK. The EMPTY sentinel means "not built yet", so ensureServer builds
 * lazily, rebuildServer always rebuilds, and invalidateServer forces the next ensureServer to
 * rebuild.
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import net.minecraft.ResourceLocationException;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import uk.sytezo.extraspecial.esc.mod.EscMods;
import uk.sytezo.notanotherguide.NagDebug;

/**
 * Server-side index of guides present in the installed pack: Patchouli book JSON files,
 * explicitly tagged guides and known guide items.
 */
public final class NagPackGuideIndex {

    /**
     * One build's result: the sorted catalog, each book id's model item id, the registry ids
     * treated as guides, the book ids seen, and the stack key of every catalog entry. build fills
     * all of these with copyOf, so the collections cannot be changed afterwards.
     */
    public record Snapshot(
            List<ItemStack> catalog,
            Map<String, String> patchouliBookToItem,
            Set<String> managedItemIds,
            Set<String> patchouliBookIds,
            Set<String> catalogStackKeys) {

        /**
         * ensureServer compares against this instance by reference, so a built snapshot with no
         * guides still counts as built because it is a different object.
         */
        static final Snapshot EMPTY = new Snapshot(List.of(), Map.of(), Set.of(), Set.of(), Set.of());

        /** True when this stack is a guide the mod knows about (catalog, book JSON, or known item). */
        public boolean isManagedGuide(ItemStack stack) {
            // A null or empty stack is never a guide.
            if (stack == null || stack.m_41619_()) {
                return false;
            }
            // The checks run in order: exact catalog stack key, registry id, the stack's Patchouli
            // book id, then the static known-guide list. The first match returns true.
            String stackKey = NagGuideDiscovery.stackKey(stack);
            if (catalogStackKeys.contains(stackKey)) {
                return true;
            }
            ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            if (itemId != null && managedItemIds.contains(itemId.toString())) {
                return true;
            }
            String bookId = NagGuideDiscovery.getPatchouliBookId(stack);
            if (bookId != null && patchouliBookIds.contains(bookId)) {
                return true;
            }
            // This last check applies even when the item id is absent from managedItemIds.
            return NagKnownGuides.contains(itemId);
        }

        /** Expand allowlist keys using book.json model mappings. */
        public Set<String> expandAllowKeys(Collection<String> keys) {
            // The LinkedHashSet keeps each source key in input order, puts its derived keys after
            // it, and drops duplicates.
            Set<String> expanded = new LinkedHashSet<>();
            for (String key : keys) {
                if (key == null || key.isEmpty()) {
                    continue;
                }
                expanded.add(key);
                // A book key maps to its model item. For example,
                // "patchouli:guide_book|foo:manual" gives book "foo:manual", and if that book's
                // model is "foo:manual_item", then "foo:manual_item" is added.
                String bookId = patchouliBookIdFromKey(key);
                if (bookId != null) {
                    String mappedItem = patchouliBookToItem.get(bookId);
                    if (mappedItem != null) {
                        expanded.add(mappedItem);
                    }
                }
                // This is the reverse direction: a plain item id such as "foo:manual_item" adds
                // the Patchouli stack key of every book whose model is that item.
                String itemFromKey = itemIdFromRegistryKey(key);
                if (itemFromKey != null) {
                    for (Map.Entry<String, String> entry : patchouliBookToItem.entrySet()) {
                        if (itemFromKey.equals(entry.getValue())) {
                            expanded.add(NagGuideDiscovery.patchouliStackKey(entry.getKey()));
                        }
                    }
                }
            }
            return expanded;
        }

        /**
         * Whether {@code stack} matches any entry of the allowlist.
         */
        public boolean matchesAllowList(Set<String> allowedKeys, ItemStack stack) {
            // An empty allowlist matches nothing.
            if (allowedKeys.isEmpty()) {
                return false;
            }
            // The expansion is recomputed on every call and is not cached.
            Set<String> expanded = expandAllowKeys(allowedKeys);
            if (expanded.contains(NagGuideDiscovery.stackKey(stack))) {
                return true;
            }
            ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            // An allowed patchouli:guide_book id alone does not match through the item id. Such
            // stacks can only match by book key or by mapped model item below.
            if (itemId != null && expanded.contains(itemId.toString())
                    && !NagPackGuideIndex.isBarePatchouliGuideItem(itemId)) {
                return true;
            }
            String bookId = NagGuideDiscovery.getPatchouliBookId(stack);
            // Stacks with a book tag match either by the book's own stack key or by that book's
            // model item.
            if (bookId != null) {
                if (expanded.contains(NagGuideDiscovery.patchouliStackKey(bookId))) {
                    return true;
                }
                String mappedItem = patchouliBookToItem.get(bookId);
                if (mappedItem != null && expanded.contains(mappedItem)) {
                    return true;
                }
            }
            return false;
        }

        /** Stack to grant and track for this catalog row. */
        public ItemStack resolveGrantStack(ItemStack catalogStack) {
            if (catalogStack == null || catalogStack.m_41619_()) {
                return ItemStack.f_41583_;
            }
            // For a book stack, the helper rebuilds the stack from the book's model mapping and
            // falls back to catalogStack when it cannot.
            String bookId = NagGuideDiscovery.getPatchouliBookId(catalogStack);
            if (bookId != null) {
                String modelItemId = patchouliBookToItem.get(bookId);
                ItemStack resolved = NagPatchouliCatalogHelper.resolveGrantStack(
                        bookId, modelItemId, catalogStack);
                if (!resolved.m_41619_()) {
                    return resolved;
                }
            }
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(catalogStack.m_41720_());
            if (id != null && managedItemIds.contains(id.toString())) {
                return catalogStack.m_41777_();
            }
            return catalogStack.m_41777_();
        }
    }

    /**
     * Group 1 is the namespace and group 2 is the book folder. For example,
     * "data/foo/patchouli_books/manual/book.json" gives "foo:manual". Deeper paths do not match
     * because neither group may contain '/'.
     */
    private static final Pattern PATCHOULI_BOOK_JSON = Pattern.compile(
            "^data/([^/]+)/patchouli_books/([^/]+)/book\\.json$");

    /**
     * LOCK serialises builds and resets. Because serverSnapshot is volatile, ensureServer can read
     * it without taking the lock.
     */
    private static final Object LOCK = new Object();
    private static volatile Snapshot serverSnapshot = Snapshot.EMPTY;

    private NagPackGuideIndex() {
    }

    public static Snapshot ensureServer(MinecraftServer server) {
        if (server == null) {
            return Snapshot.EMPTY;
        }
        Snapshot current = serverSnapshot;
        // Fast path: once a snapshot is built, it is returned without locking.
        if (current != Snapshot.EMPTY) {
            return current;
        }
        synchronized (LOCK) {
            // Re-checks inside the lock so that callers racing past the fast path build only once.
            if (serverSnapshot == Snapshot.EMPTY) {
                // Scans the "mods" folder under the directory returned by server.m_6237_().
                serverSnapshot = build(new File(server.m_6237_(), "mods"));
            }
            return serverSnapshot;
        }
    }

    public static Snapshot rebuildServer(MinecraftServer server) {
        if (server == null) {
            return Snapshot.EMPTY;
        }
        synchronized (LOCK) {
            // Rebuilds unconditionally and replaces any cached snapshot.
            serverSnapshot = build(new File(server.m_6237_(), "mods"));
            return serverSnapshot;
        }
    }

    public static void invalidateServer() {
        synchronized (LOCK) {
            // The next ensureServer call will rebuild.
            serverSnapshot = Snapshot.EMPTY;
        }
    }

    private static Snapshot build(File modsDir) {
        Map<String, String> patchouliBookToItem = new HashMap<>();
        Set<String> allPatchouliBookIds = new HashSet<>();
        collectPatchouliBooksFromJars(modsDir, patchouliBookToItem, allPatchouliBookIds);
        // Loose books are read after jars, so a loose book.json model replaces a jar's mapping for
        // the same book id.
        collectLoosePatchouliBooks(modsDir, patchouliBookToItem, allPatchouliBookIds);

        Set<String> seen = new HashSet<>();
        List<ItemStack> catalog = new ArrayList<>();
        Set<String> managedItemIds = new HashSet<>();
        // A separate copy lets book ids found on catalog stacks be added later without changing
        // allPatchouliBookIds.
        Set<String> patchouliBookIds = new HashSet<>(allPatchouliBookIds);

        // Explicit tag guides go first, so their stack keys are claimed in seen before known
        // guides and books.
        NagGuideDiscovery.collectExplicitTagGuides(seen, catalog, managedItemIds);

        for (ResourceLocation id : NagKnownGuides.all()) {
            Item guide = ForgeRegistries.ITEMS.getValue(id);
            // Skips ids with no registered item or that resolve to Items.f_41852_.
            if (guide == null || guide == Items.f_41852_) {
                continue;
            }
            ItemStack stack = new ItemStack(guide);
            if (seen.add(NagGuideDiscovery.stackKey(stack))) {
                catalog.add(stack);
            }
            // The id counts as managed even when its stack key was already in seen.
            managedItemIds.add(id.toString());
        }

        Item patchouliGuideItem = NagPatchouliCatalogHelper.defaultPatchouliItem();
        if (patchouliGuideItem != null && patchouliGuideItem != Items.f_41852_) {
            // Iterating a TreeSet keeps catalog insertion in sorted book id order.
            TreeSet<String> bookIds = new TreeSet<>(patchouliBookIds);
            for (String fullBookId : bookIds) {
                addPatchouliCatalogEntry(catalog, seen, patchouliGuideItem, fullBookId,
                        patchouliBookToItem, managedItemIds);
            }
        }

        // Every mapped model item becomes managed, including those whose book produced no catalog
        // stack.
        for (String itemId : patchouliBookToItem.values()) {
            managedItemIds.add(itemId);
        }
        for (ItemStack stack : catalog) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            if (id != null) {
                managedItemIds.add(id.toString());
            }
            String bookId = NagGuideDiscovery.getPatchouliBookId(stack);
            if (bookId != null) {
                patchouliBookIds.add(bookId);
            }
        }

        // Sorting by stack key gives the catalog the same order on every build, whatever order the
        // scans found things in.
        catalog.sort(Comparator.comparing(NagGuideDiscovery::stackKey));

        // Keys are recomputed after sorting, which is what isManagedGuide's first check looks up.
        Set<String> catalogStackKeys = new HashSet<>();
        for (ItemStack stack : catalog) {
            catalogStackKeys.add(NagGuideDiscovery.stackKey(stack));
        }
        for (int i = 0; i < catalog.size(); i++) {
            NagDebug.log("  catalog[{}] = {}", i, NagDebug.describeStack(catalog.get(i)));
        }
        return new Snapshot(
                List.copyOf(catalog),
                Map.copyOf(patchouliBookToItem),
                Set.copyOf(managedItemIds),
                Set.copyOf(patchouliBookIds),
                Set.copyOf(catalogStackKeys));
    }

    private static void addPatchouliCatalogEntry(
            List<ItemStack> catalog,
            Set<String> seen,
            Item patchouliGuideItem,
            String fullBookId,
            Map<String, String> patchouliBookToItem,
            Set<String> managedItemIds) {
        String patchouliKey = NagGuideDiscovery.patchouliStackKey(fullBookId);
        String modelItemId = patchouliBookToItem.get(fullBookId);
        ItemStack stack = NagPatchouliCatalogHelper.catalogStackForBook(
                fullBookId, modelItemId, patchouliGuideItem);
        // An empty stack means the helper could build nothing for this book, so the book adds no
        // model item and no seen keys.
        if (stack.m_41619_()) {
            return;
        }
        // The model item id is recorded only when a stack was built for the book.
        if (modelItemId != null && !modelItemId.isEmpty()) {
            managedItemIds.add(modelItemId);
        }
        if (seen.add(NagGuideDiscovery.stackKey(stack))) {
            catalog.add(stack);
        }
        // The book's Patchouli key is marked too, so later discovery under that key is treated as
        // a duplicate.
        seen.add(patchouliKey);
    }

    private static void collectPatchouliBooksFromJars(File modsDir, Map<String, String> patchouliBookToItem,
                                                      Set<String> allPatchouliBookIds) {
        if (modsDir == null || !modsDir.isDirectory()) {
            return;
        }
        // listFiles returns null on an I/O error, which is handled just below.
        File[] files = modsDir.listFiles((dir, name) -> name.endsWith(".jar"));
        if (files == null) {
            return;
        }
        // Sorting case-insensitively by name fixes the scan order. A later jar's model for the
        // same book id overwrites an earlier one.
        Arrays.sort(files, Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
        for (File jarPath : files) {
            // A jar that fails to open or read is skipped silently. Books already added from it
            // before the failure stay.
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
                    // A book with no usable model string is still counted in allPatchouliBookIds.
                    if (modelItem != null && !modelItem.isEmpty()) {
                        patchouliBookToItem.put(fullBookId, modelItem);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /** Loose layout: mods/data/&lt;namespace&gt;/patchouli_books/&lt;book&gt;/book.json */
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
                // A loose book is kept only if its namespace mod is loaded or its model id
                // resolves to an item. For example, "foo:manual" with foo not loaded and no model
                // is dropped.
                if (!EscMods.isLoaded(namespaceDir.getName())
                        && (modelItem == null
                        || NagPatchouliCatalogHelper.resolveItem(modelItem) == null)) {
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
     * Returns the "model" value only when it is a JSON primitive. A missing key, a non-object root
     * or any read or parse failure gives null.
     */
    private static String readBookModelItem(JarFile jar, ZipEntry entry) {
        try (InputStreamReader reader = new InputStreamReader(jar.getInputStream(entry), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            if (json.has("model") && json.get("model").isJsonPrimitive()) {
                return json.get("model").getAsString();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Same rule as the jar version, for a loose book.json file.
     */
    private static String readBookModelItem(File bookJson) {
        try (BufferedReader reader = Files.newBufferedReader(bookJson.toPath(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            if (json.has("model") && json.get("model").isJsonPrimitive()) {
                return json.get("model").getAsString();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static ResourceLocation parseItemId(String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        int colon = id.indexOf(':');
        // The colon must have at least one character on each side. For example, "a:b" parses,
        // while ":b", "a:" and a character not valid in an id, such as "a:B", give null.
        if (colon < 1 || colon >= id.length() - 1) {
            return null;
        }
        try {
            return new ResourceLocation(id.substring(0, colon), id.substring(colon + 1));
        } catch (ResourceLocationException e) {
            return null;
        }
    }

    /**
     * True only for exactly patchouli:guide_book, and false for null.
     */
    private static boolean isBarePatchouliGuideItem(ResourceLocation itemId) {
        return itemId != null
                && "patchouli".equals(itemId.m_135827_())
                && "guide_book".equals(itemId.m_135815_());
    }

    /**
     * For example, "patchouli:guide_book|foo:manual" gives "foo:manual". Any other key gives null.
     */
    private static String patchouliBookIdFromKey(String key) {
        String prefix = "patchouli:guide_book|";
        if (key.startsWith(prefix)) {
            return key.substring(prefix.length());
        }
        return null;
    }

    private static String itemIdFromRegistryKey(String key) {
        // Keys containing '|' are stack keys with extra data, not item ids, and bare "patchouli"
        // is excluded. A valid id such as "foo:item" is returned as is, while an invalid one gives
        // null.
        if (key.contains("|") || "patchouli".equals(key)) {
            return null;
        }
        return parseItemId(key) != null ? key : null;
    }
}
