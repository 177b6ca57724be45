// Replacement for the maker's EscMods (library not served): asks the host's mod list.
package uk.sytezo.extraspecial.esc.mod;

import net.minecraftforge.fml.ModList;

public final class EscMods {
    private EscMods() {}

    public static boolean isLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }
}
