// Stand-in for Forge's AdvancementEvent: a player made progress on, or earned, an advancement.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class AdvancementEvent extends PlayerEvent {
    public AdvancementEvent(Player player) {
        super(player);
    }

    public static class AdvancementEarnEvent extends AdvancementEvent {
        public AdvancementEarnEvent(Player player) {
            super(player);
        }
    }
}
