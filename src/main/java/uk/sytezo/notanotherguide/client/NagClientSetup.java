/*
 * Declares one key mapping that defaults to G and is scoped to KeyConflictContext.IN_GAME, and
 * registers it on the client-only mod bus when RegisterKeyMappingsEvent fires.
 */
package uk.sytezo.notanotherguide.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

import uk.sytezo.notanotherguide.Not_another_guide_book;

@Mod.EventBusSubscriber(modid = Not_another_guide_book.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class NagClientSetup {
    /**
     * The two strings are the translation keys for the binding's name and its category. IN_GAME
     * limits conflict checks to other bindings in that context.
     */
    public static final KeyMapping OPEN_LIBRARY = new KeyMapping(
            "key.not_another_guide_book.open_library",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_G,
            "key.categories.not_another_guide_book");

    /**
     * The subscriber annotation's value = Dist.CLIENT keeps this listener from being registered on
     * a dedicated server.
     */
    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_LIBRARY);
    }
}
