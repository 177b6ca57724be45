/*
 * Defines the mod's common config entries on a builder from EscConfig.begin, builds SPEC from it,
 * and copies each entry into a public static boolean whenever Forge reports that SPEC was loaded
 * or reloaded. Most code reads those cached fields. Until the first Loading event they hold Java's
 * default false, including the entries whose configured default is true. isEnforceGuideOwnership
 * is the one accessor that reads the config entry directly.
 */
package uk.sytezo.notanotherguide;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

import uk.sytezo.extraspecial.esc.config.EscConfig;

@Mod.EventBusSubscriber(modid = Not_another_guide_book.MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
public class Config {
    /**
     * Every value below must be defined on this builder before SPEC is built from it; an entry
     * defined after that would not be part of SPEC.
     */
    private static final ForgeConfigSpec.Builder BUILDER = EscConfig.begin("Not Another Guide Book");

    private static final ForgeConfigSpec.BooleanValue DEBUG_LOGGING = BUILDER
            .comment("Extra diagnostics (usually off).")
            .define("debugLogging", false);

    private static final ForgeConfigSpec.BooleanValue INTERCEPT_DEAD_AIR_FIELD_GUIDE = BUILDER
            .comment("When true (and dead_air is loaded), Dead Air's automatic field guide on first login is deferred until the player confirms guide choices in NAG.")
            .define("interceptDeadAirFieldGuide", true);

    private static final ForgeConfigSpec.BooleanValue SHOW_FIRST_JOIN_SCREEN = BUILDER
            .comment("Open the NAG guide picker automatically on first join until the player confirms.")
            .define("showFirstJoinScreen", true);

    private static final ForgeConfigSpec.BooleanValue ENFORCE_GUIDE_OWNERSHIP = BUILDER
            .comment("Block other mods' automatic startup guide grants (login loot, hidden tick advancements). Does not restrict JEI, creative, chest loot, or guides you find in the world.")
            .define("enforceGuideOwnership", true);

    private static final ForgeConfigSpec.BooleanValue INTEGRATE_AKASHIC_TOME = BUILDER
            .comment("When Akashic Tome is installed: keep the tome item and morphed views of NAG-approved guides. NAG still decides which guides exist and runs first on login.")
            .define("integrateAkashicTome", true);

    static final ForgeConfigSpec SPEC = BUILDER.build();

    public static boolean debugLogging;
    public static boolean interceptDeadAirFieldGuide;
    public static boolean showFirstJoinScreen;
    public static boolean enforceGuideOwnership;
    public static boolean integrateAkashicTome;

    @SubscribeEvent
    static void onLoad(ModConfigEvent.Loading event) {
        // The listener may see events for configs built from other specs, so an identity check
        // against SPEC skips them before anything is read.
        if (event.getConfig().getSpec() != SPEC) {
            return;
        }
        refreshCachedValues();
    }

    @SubscribeEvent
    static void onReload(ModConfigEvent.Reloading event) {
        // Same identity guard as onLoad, so a reload of any other config leaves the cached fields
        // untouched.
        if (event.getConfig().getSpec() != SPEC) {
            return;
        }
        refreshCachedValues();
    }

    /**
     * Copies every entry into a plain field so frequent checks read a boolean instead of calling
     * get(). A new entry needs a line here as well, or its field stays false.
     */
    private static void refreshCachedValues() {
        debugLogging = DEBUG_LOGGING.get();
        interceptDeadAirFieldGuide = INTERCEPT_DEAD_AIR_FIELD_GUIDE.get();
        showFirstJoinScreen = SHOW_FIRST_JOIN_SCREEN.get();
        enforceGuideOwnership = ENFORCE_GUIDE_OWNERSHIP.get();
        integrateAkashicTome = INTEGRATE_AKASHIC_TOME.get();
    }

    /**
     * Calls get() on each use rather than returning the cached enforceGuideOwnership field.
     */
    public static boolean isEnforceGuideOwnership() {
        return ENFORCE_GUIDE_OWNERSHIP.get();
    }
}
