package uk.sytezo.notanotherguide.guides;

import net.minecraft.ResourceLocationException;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import uk.sytezo.extraspecial.esc.mod.EscMods;

/**
 * Resolves which item stack to show for a Patchouli book from the {@code "model"} item
 * in its {@code book.json}, falling back to {@code patchouli:guide_book}.
 */
public final class NagPatchouliCatalogHelper {

    private NagPatchouliCatalogHelper() {
    }

    /** Display / canonical catalog stack for one book definition. */
    public static ItemStack catalogStackForBook(String fullBookId, String modelItemId, Item patchouliGuideItem) {
        if (fullBookId == null || fullBookId.isEmpty()) {
            return ItemStack.f_41583_;
        }
        String namespace = namespaceOf(fullBookId);
        // A resolvable model item takes priority. Such a book gets a stack even when the mod for
        // its namespace is not loaded.
        if (modelItemId != null && !modelItemId.isEmpty()) {
            Item item = resolveItem(modelItemId);
            if (item != null && item != Items.f_41852_) {
                ItemStack stack = new ItemStack(item);
                // Only generic book items are tagged. A dedicated guide item is returned untagged.
                if (needsPatchouliBookTag(modelItemId)) {
                    stack.m_41784_().m_128359_("patchouli:book", fullBookId);
                }
                return stack;
            }
        }
        // Without a usable model item, a book from an unloaded mod gets no stack. An id with no
        // namespace skips this check and falls through to the default guide item.
        if (namespace != null && !EscMods.isLoaded(namespace)) {
            return ItemStack.f_41583_;
        }
        if (patchouliGuideItem != null && patchouliGuideItem != Items.f_41852_) {
            ItemStack stack = new ItemStack(patchouliGuideItem);
            stack.m_41784_().m_128359_("patchouli:book", fullBookId);
            return stack;
        }
        return ItemStack.f_41583_;
    }

    /**
     * Stack to grant for a book: the catalog stack built from its model item, or a copy of
     * {@code catalogStack} when none can be built.
     */
    public static ItemStack resolveGrantStack(String fullBookId, String modelItemId, ItemStack catalogStack) {
        // Uses the registry's default guide item rather than a caller-supplied one. When no stack
        // can be built, this falls back to a copy of catalogStack, or to empty when it is null.
        ItemStack fromModel = catalogStackForBook(fullBookId, modelItemId, defaultPatchouliItem());
        if (!fromModel.m_41619_()) {
            return fromModel;
        }
        return catalogStack == null ? ItemStack.f_41583_ : catalogStack.m_41777_();
    }

    /** Whether the resolved guide item needs an explicit {@code patchouli:book} tag. */
    public static boolean needsPatchouliBookTag(String modelItemId) {
        ResourceLocation model = parseItemId(modelItemId);
        if (model == null) {
            return true;
        }
        if ("patchouli".equals(model.m_135827_()) && "guide_book".equals(model.m_135815_())) {
            return true;
        }
        // Any item whose path is "patchouli_book" is tagged, whatever its namespace.
        return "patchouli_book".equals(model.m_135815_());
    }

    public static Item defaultPatchouliItem() {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("patchouli", "guide_book"));
        // Never returns null. Air stands in when the patchouli:guide_book id is not registered.
        return item != null ? item : Items.f_41852_;
    }

    public static Item resolveItem(String itemId) {
        ResourceLocation id = parseItemId(itemId);
        return id == null ? null : ForgeRegistries.ITEMS.getValue(id);
    }

    public static ResourceLocation parseItemId(String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        int colon = id.indexOf(':');
        if (colon < 1 || colon >= id.length() - 1) {
            return null;
        }
        // An id with a character not valid in an item id gives null too.
        try {
            return new ResourceLocation(id.substring(0, colon), id.substring(colon + 1));
        } catch (ResourceLocationException e) {
            return null;
        }
    }

    private static String namespaceOf(String fullBookId) {
        int colon = fullBookId.indexOf(':');
        // "mymod:manual" gives "mymod". An id with no colon, or one starting with a colon, gives
        // null.
        return colon < 1 ? null : fullBookId.substring(0, colon);
    }
}
