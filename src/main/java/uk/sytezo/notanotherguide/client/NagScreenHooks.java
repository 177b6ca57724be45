/*
 * Adds an open-library button to the pause screen and the player inventory screen once each
 * finishes its own init, passing that screen along. On every client tick it also opens the
 * library, with no screen, for each queued press of the key binding.
 */
package uk.sytezo.notanotherguide.client;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import uk.sytezo.extraspecial.esc.ui.EscButtons;

@Mod.EventBusSubscriber(modid = "not_another_guide_book", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class NagScreenHooks {
	private NagScreenHooks() {
	}

	@SubscribeEvent
	public static void onScreenInit(ScreenEvent.Init.Post event) {
		Screen screen = event.getScreen();

		if (screen instanceof PauseScreen) {
			int w = 204;
			int x = screen.f_96543_ / 2 - w / 2;
			// Puts the 204px button a quarter of the way down plus 144px, but never closer than
			// 32px to the bottom edge.
			int y = Math.min(screen.f_96544_ / 4 + 144, screen.f_96544_ - 32);
			Button b = Button.m_253074_(Component.m_237115_("screen.not_another_guide_book.pause.open_library"),
					btn -> NagClientUi.openLibrary(screen))
					.m_252987_(x, y, w, 20)
					.m_253136_();
			event.addListener(b);
			return;
		}

		if (screen instanceof InventoryScreen inv) {
			int guiLeft = inv.getGuiLeft();
			int guiTop = inv.getGuiTop();
			int panelRight = guiLeft + inv.getXSize();
			int btnW = 70;
			int btnH = 20;
			// Puts the button 4px right of the inventory panel, clamped to stay 4px inside the
			// screen. For example, width 400 and panel right 380 give min(384, 326) = 326.
			int x = Math.min(panelRight + 4, screen.f_96543_ - btnW - 4);
			int y = guiTop + 4;

			Button b = EscButtons.button(Component.m_237115_("screen.not_another_guide_book.inventory.open_library"),
					x, y, btnW, btnH, btn -> NagClientUi.openLibrary(screen));
			event.addListener(b);
		}
	}

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		// Loops until no presses remain, so several presses within one tick each open the library.
		while (NagClientSetup.OPEN_LIBRARY.m_90859_()) {
			NagClientUi.openLibrary(null);
		}
	}
}
