/*
 * Mod entry point. The constructor adds the common-setup listener on the mod bus, registers this
 * instance on the Forge game bus for its server events, registers Config.SPEC as a COMMON config,
 * and calls NagNetwork.register. Once the server has started, the pack guide index is rebuilt for
 * that server, and its catalog size is logged when debug logging is on.
 */
package uk.sytezo.notanotherguide;

import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

import uk.sytezo.notanotherguide.guides.NagPackGuideIndex;
import uk.sytezo.notanotherguide.network.NagNetwork;

@Mod(Not_another_guide_book.MODID)
public class Not_another_guide_book {
    public static final String MODID = "not_another_guide_book";
    private static final Logger LOGGER = LogUtils.getLogger();

    public Not_another_guide_book() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        modEventBus.addListener(this::commonSetup);

        // Registering the instance is what connects the @SubscribeEvent methods onServerStarting
        // and onServerStarted.
        MinecraftForge.EVENT_BUS.register(this);

        // Forge fires the Loading and Reloading events that fill Config's cached fields only for a
        // spec registered here.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        NagNetwork.register();
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // This message and the one in onServerStarting go out at DEBUG, so they also need the
        // logger's debug level enabled, unlike the INFO line in onServerStarted.
        if (Config.debugLogging) {
            LOGGER.debug("Not Another Guide Book common setup.");
        }
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        if (Config.debugLogging) {
            LOGGER.debug("Not Another Guide Book: server starting.");
        }
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // The index is rebuilt here, after the server exists. ensureServer is then used only to
        // read back the catalog size for the log line.
        NagPackGuideIndex.rebuildServer(event.getServer());
        if (Config.debugLogging) {
            LOGGER.info("[{}] Pack guide index built: {} catalog entr(ies)",
                    Not_another_guide_book.MODID,
                    NagPackGuideIndex.ensureServer(event.getServer()).catalog().size());
        }
    }
}
