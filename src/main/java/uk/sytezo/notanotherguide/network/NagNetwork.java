/*
 * Sets up one Forge SimpleChannel carrying four packet types. Two go from server to client:
 * opening the NAG UI, and pushing the player's first-join and Dead Air flags. Two go from client
 * to server: submitting selected guide keys, and asking for a fresh state push. Every handler
 * defers its work to the receiving side's main thread through enqueueWork and marks the packet
 * handled at once. Server-side work goes to NagGuideActions. Client-side handlers in
 * NagClientNetwork are found by reflection, by method name and packet class.
 */
package uk.sytezo.notanotherguide.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import uk.sytezo.notanotherguide.server.NagGuideActions;

/**
 * Packet handlers for NAG: server to client UI open and state push, and
 * client to server guide selection / request-state.
 */
public final class NagNetwork {

    /**
     * Both the client and server acceptance checks require an exact match with this string. A peer
     * on any other protocol value is refused the channel.
     */
    private static final String PROTOCOL = "2";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("not_another_guide_book", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );
    /**
     * Discriminators are handed out in call order, starting at 0. Both sides must therefore
     * register the same packets in the same order. A second call to register would keep counting
     * from 4 and add duplicate registrations.
     */
    private static int packetId = 0;

    private NagNetwork() {
    }

    /**
     * This must run once on both client and server before any packet is sent. Reordering these
     * four calls changes every packet's id: 0 opens the UI, 1 pushes state, 2 submits a selection,
     * 3 requests state.
     */
    public static void register() {
        CHANNEL.registerMessage(packetId++, S2COpenNagUiPacket.class,
                S2COpenNagUiPacket::encode, S2COpenNagUiPacket::decode, NagNetwork::handleOpenUiWrapper);
        CHANNEL.registerMessage(packetId++, S2CNagStatePacket.class,
                S2CNagStatePacket::encode, S2CNagStatePacket::decode, NagNetwork::handleStateWrapper);
        CHANNEL.registerMessage(packetId++, C2SGuideSelectionPacket.class,
                C2SGuideSelectionPacket::encode, C2SGuideSelectionPacket::decode, C2SGuideSelectionPacket::handle);
        CHANNEL.registerMessage(packetId++, C2SRequestNagStatePacket.class,
                C2SRequestNagStatePacket::encode, C2SRequestNagStatePacket::decode, C2SRequestNagStatePacket::handle);
    }

    /**
     * The packet must be one of the registered classes. The supplier simply returns the given
     * player as the only target.
     */
    public static void sendToPlayer(ServerPlayer player, Object packet) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    /**
     * enqueueWork runs the client call later on the main thread, not on the network thread. The
     * packet is marked handled straight away, before that work runs.
     */
    private static void handleOpenUiWrapper(S2COpenNagUiPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> invokeClient("handleOpenUi", S2COpenNagUiPacket.class, msg));
        c.setPacketHandled(true);
    }

    private static void handleStateWrapper(S2CNagStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> invokeClient("handleState", S2CNagStatePacket.class, msg));
        c.setPacketHandled(true);
    }

    // Client handlers are looked up reflectively so this class never loads client-only code on a server.
    private static void invokeClient(String method, Class<?> paramType, Object arg) {
        try {
            Class<?> cl = Class.forName("uk.sytezo.notanotherguide.client.NagClientNetwork");
            cl.getMethod(method, paramType).invoke(null, arg);
        } catch (ReflectiveOperationException e) {
            // Failing to find the class or method becomes an unchecked exception. It is thrown
            // inside the queued task, not from the packet handler.
            throw new RuntimeException(e);
        }
    }

    /** Server request to open the NAG UI; {@code firstJoinMode} selects first-join vs library mode. */
    public static final class S2COpenNagUiPacket {
        /**
         * When true the client shows the first-join flow; when false it shows the library, as /nag
         * open sends. The two Dead Air flags mirror NagPlayerData at send time.
         */
        public final boolean firstJoinMode;
        public final boolean deadAirResolved;
        public final boolean deadAirTook;

        public S2COpenNagUiPacket(boolean firstJoinMode, boolean deadAirResolved, boolean deadAirTook) {
            this.firstJoinMode = firstJoinMode;
            this.deadAirResolved = deadAirResolved;
            this.deadAirTook = deadAirTook;
        }

        /**
         * The write order must match decode exactly, because the three booleans carry no labels.
         */
        public static void encode(S2COpenNagUiPacket msg, FriendlyByteBuf buf) {
            buf.writeBoolean(msg.firstJoinMode);
            buf.writeBoolean(msg.deadAirResolved);
            buf.writeBoolean(msg.deadAirTook);
        }

        public static S2COpenNagUiPacket decode(FriendlyByteBuf buf) {
            // Java evaluates arguments left to right, so the three reads fill the constructor
            // parameters in the same order encode wrote them.
            return new S2COpenNagUiPacket(buf.readBoolean(), buf.readBoolean(), buf.readBoolean());
        }
    }

    /** Player NAG state pushed to the client. */
    public static final class S2CNagStatePacket {
        public final boolean firstJoinDone;
        public final boolean deadAirResolved;
        public final boolean deadAirTook;

        public S2CNagStatePacket(boolean firstJoinDone, boolean deadAirResolved, boolean deadAirTook) {
            this.firstJoinDone = firstJoinDone;
            this.deadAirResolved = deadAirResolved;
            this.deadAirTook = deadAirTook;
        }

        /**
         * Same three-flag layout as the open packet, except the first flag is firstJoinDone.
         * Encode and decode have to keep this order.
         */
        public static void encode(S2CNagStatePacket msg, FriendlyByteBuf buf) {
            buf.writeBoolean(msg.firstJoinDone);
            buf.writeBoolean(msg.deadAirResolved);
            buf.writeBoolean(msg.deadAirTook);
        }

        public static S2CNagStatePacket decode(FriendlyByteBuf buf) {
            return new S2CNagStatePacket(buf.readBoolean(), buf.readBoolean(), buf.readBoolean());
        }
    }

    /** Client to server: guide stack-key selection and first-join submit. */
    public static final class C2SGuideSelectionPacket {
        public final boolean firstJoinSubmit;
        /**
         * The list is stored as given and not copied. On the server side it is the fresh list
         * built by decode.
         */
        public final List<String> selectedStackKeys;

        public C2SGuideSelectionPacket(boolean firstJoinSubmit, List<String> selectedStackKeys) {
            this.firstJoinSubmit = firstJoinSubmit;
            this.selectedStackKeys = selectedStackKeys;
        }

        public static void encode(C2SGuideSelectionPacket msg, FriendlyByteBuf buf) {
            buf.writeBoolean(msg.firstJoinSubmit);
            // A count goes first so decode knows how many strings follow. An empty selection is
            // sent as a count of zero and no strings.
            buf.m_130130_(msg.selectedStackKeys.size());
            for (String key : msg.selectedStackKeys) {
                buf.m_130070_(key);
            }
        }

        public static C2SGuideSelectionPacket decode(FriendlyByteBuf buf) {
            boolean firstJoin = buf.readBoolean();
            // The loop runs n times, reading one key per pass, so a count of zero gives an empty
            // list. Duplicate keys are kept as they are.
            int n = buf.m_130242_();
            List<String> keys = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                keys.add(buf.m_130277_());
            }
            return new C2SGuideSelectionPacket(firstJoin, keys);
        }

        public static void handle(C2SGuideSelectionPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                // The sender is read inside the queued task. A null sender means no player is
                // attached, and then the packet is ignored.
                ServerPlayer sp = ctx.get().getSender();
                if (sp != null) {
                    NagGuideActions.handleGuideSelection(sp, msg.firstJoinSubmit, msg.selectedStackKeys);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /** Client to server: request a fresh NAG state sync. */
    public static final class C2SRequestNagStatePacket {

        /**
         * The packet has no payload. Encode writes nothing and decode builds an empty instance;
         * its arrival alone is the request.
         */
        public static void encode(C2SRequestNagStatePacket msg, FriendlyByteBuf buf) {
        }

        public static C2SRequestNagStatePacket decode(FriendlyByteBuf buf) {
            return new C2SRequestNagStatePacket();
        }

        public static void handle(C2SRequestNagStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp != null) {
                    // The reply is whatever NagGuideActions.sendStateTo builds from the server's
                    // current data, so a client can resync after changes.
                    NagGuideActions.sendStateTo(sp);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }
}
