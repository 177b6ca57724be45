// Replacement for the maker's EscConfig (library not served): starts a config spec builder.
package uk.sytezo.extraspecial.esc.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class EscConfig {
    private EscConfig() {}

    /** A fresh builder for the config named title; values are defined at the top level of its file. */
    public static ForgeConfigSpec.Builder begin(String title) {
        return new ForgeConfigSpec.Builder();
    }
}
