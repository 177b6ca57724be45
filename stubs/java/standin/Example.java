// The README's start: boots the mod in the stand-in host on a game dir, logs one player in and prints what came of it.
package standin;

import java.nio.file.Path;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import uk.sytezo.notanotherguide.storage.NagPlayerData;

public final class Example {
    private Example() {}

    public static void main(String[] args) throws Exception {
        Launcher launcher = Launcher.boot(Path.of(args.length > 0 ? args[0] : "run").toAbsolutePath());
        ServerPlayer player = launcher.connect(args.length > 1 ? args[1] : "Player");
        launcher.runTasks();

        Screen screen = launcher.client.f_91080_;
        System.out.println("Screen open on the client: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        if (screen != null) {
            GuiGraphics graphics = new GuiGraphics();
            screen.m_88315_(graphics, 0, 0, 0);
            for (GuiGraphics.Text text : graphics.texts()) {
                System.out.printf("  text at (%d, %d): %s%n", text.x(), text.y(), text.text());
            }
            for (Button button : screen.m_6702_()) {
                System.out.printf("  button at (%d, %d) %dx%d: %s%n", button.m_252754_(), button.m_252907_(),
                        button.m_5711_(), button.m_93694_(), button.m_6035_().getString());
            }
        }
        System.out.println("Inventory of " + player.m_36316_().getName() + ":");
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (!stack.m_41619_()) {
                System.out.println("  slot " + slot + ": " + stack);
            }
        }
        System.out.printf("NAG flags: firstJoinDone=%s deadAirResolved=%s deadAirTook=%s allowedGuides=%s%n",
                NagPlayerData.isFirstJoinDone(player), NagPlayerData.isDeadAirFieldGuideResolved(player),
                NagPlayerData.tookDeadAirFieldGuide(player), NagPlayerData.getAllowedGuideKeys(player));
    }
}
