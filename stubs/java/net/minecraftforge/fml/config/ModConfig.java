// Stand-in for Forge's ModConfig: one config spec of a mod and its file name.
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    /** Forge's default name, e.g. "mymod-common.toml". */
    public String getFileName() {
        return modId + "-" + type.name().toLowerCase() + ".toml";
    }
}
