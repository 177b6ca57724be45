// Stand-in for Forge's FMLCommonSetupEvent: the common setup step of mod loading.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
}
