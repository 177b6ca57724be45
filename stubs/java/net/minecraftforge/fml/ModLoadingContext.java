// Stand-in for Forge's ModLoadingContext: where the mod being constructed registers its configs.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private final List<ModConfig> configs = new ArrayList<>();
    private String activeModId;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, activeModId));
    }

    /** Host side: the mod now being constructed; its configs start empty. */
    public void setActive(String modId) {
        activeModId = modId;
        configs.clear();
    }

    public List<ModConfig> configs() {
        return configs;
    }
}
