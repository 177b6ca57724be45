// Stand-in for Forge's FMLJavaModLoadingContext: hands the mod being constructed its MOD event bus.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;

public final class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();
    private EventBus modEventBus = new EventBus();

    public static FMLJavaModLoadingContext get() {
        return INSTANCE;
    }

    public EventBus getModEventBus() {
        return modEventBus;
    }

    /** Host side: a fresh MOD bus for the mod about to be constructed. */
    public void setModEventBus(EventBus bus) {
        modEventBus = bus;
    }
}
