// Stand-in for Minecraft's ServerPlayer: the server side of a connected player.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer f_8924_;
    private final PlayerAdvancements advancements;
    private final List<Component> chat = new ArrayList<>();
    private int permissionLevel;
    private boolean spectator;

    public ServerPlayer(MinecraftServer server, GameProfile profile) {
        super(server.overworld(), profile);
        this.f_8924_ = server;
        this.advancements = new PlayerAdvancements(this);
    }

    public PlayerAdvancements m_8960_() {
        return advancements;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    public void m_213846_(Component message) {
        // Kept in the list read by chat() rather than sent to the client as in Minecraft.
        chat.add(message);
    }

    @Override
    public boolean m_5833_() {
        // A plain flag set by setSpectator here, where Minecraft reads it from the player's game
        // mode.
        return spectator;
    }

    /** Host side: the system messages sent to this player's chat. */
    public List<Component> chat() {
        return chat;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, permissionLevel, this);
    }
}
