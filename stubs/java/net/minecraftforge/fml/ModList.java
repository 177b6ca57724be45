// Stand-in for Forge's ModList: the ids of the mods loaded in this game.
package net.minecraftforge.fml;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> modIds = new LinkedHashSet<>();

    private ModList() {}

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }

    /** Host side: the mods found by the loader. */
    public void setLoaded(Collection<String> ids) {
        modIds.clear();
        modIds.addAll(ids);
    }
}
