/*
 * Client-side packet handlers. handleOpenUi passes either NagFirstJoinIntroScreen or a
 * NagGuideCarouselScreen carrying the packet's dead-air flags to m_91152_. handleState forwards
 * the state flags only when f_91080_ implements NagStateAware; otherwise the packet has no effect.
 */
package uk.sytezo.notanotherguide.client;

import net.minecraft.client.Minecraft;

import uk.sytezo.notanotherguide.network.NagNetwork;

/** Client-side handlers for NAG network packets. */
public final class NagClientNetwork {
    private NagClientNetwork() {}

    public static void handleOpenUi(NagNetwork.S2COpenNagUiPacket msg) {
        Minecraft mc = Minecraft.m_91087_();
        if (msg.firstJoinMode) {
            mc.m_91152_(new NagFirstJoinIntroScreen());
        } else {
            mc.m_91152_(new NagGuideCarouselScreen(true, msg.deadAirResolved, msg.deadAirTook, false));
        }
    }

    public static void handleState(NagNetwork.S2CNagStatePacket msg) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof NagStateAware aware) {
            aware.applyNagState(msg.firstJoinDone, msg.deadAirResolved, msg.deadAirTook);
        }
    }
}
