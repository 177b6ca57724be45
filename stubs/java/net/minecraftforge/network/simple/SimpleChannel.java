// Stand-in for Forge's SimpleChannel: packets are encoded to bytes, decoded on the other side and handled there.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Message<M>(int id, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        Message<M> message = new Message<>(id, encoder, decoder, handler);
        byType.put(type, message);
        byId.put(id, message);
    }

    /** Server to client: reaches the client connected as that player, if any. */
    public <M> void send(PacketDistributor.PacketTarget target, M packet) {
        Minecraft client = Minecraft.m_91087_();
        if (client != null && client.connection != null && client.connection == target.player()) {
            deliver(packet, client::execute, null);
        }
    }

    /** Client to server: reaches the server with the connected player as sender. */
    public <M> void sendToServer(M packet) {
        Minecraft client = Minecraft.m_91087_();
        if (client != null && client.connection != null) {
            deliver(packet, client.connection.f_8924_::execute, client.connection);
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M packet, Executor receiver, ServerPlayer sender) {
        Message<M> out = (Message<M>) byType.get(packet.getClass());
        if (out == null) {
            throw new IllegalArgumentException("Unregistered packet " + packet.getClass() + " on " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130130_(out.id());
        out.encoder().accept(packet, buf);

        Message<Object> in = (Message<Object>) byId.get(buf.m_130242_());
        Object decoded = in.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(receiver, sender);
        // Encoding, decoding and the handler all run at once on the sender's thread, where Forge
        // runs the handler on the receiving side's network thread; only enqueueWork reaches the
        // receiver's executor.
        in.handler().accept(decoded, () -> context);
    }

    public int messageCount() {
        return byType.size();
    }
}
