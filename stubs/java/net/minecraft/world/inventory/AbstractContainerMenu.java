// Stand-in for Minecraft's AbstractContainerMenu: counts the syncs it would send to the client.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    private int broadcasts;

    public void m_38946_() {
        broadcasts++;
    }

    public int broadcasts() {
        return broadcasts;
    }
}
