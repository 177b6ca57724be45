// Stand-in for Minecraft's ServerAdvancementManager: the advancements loaded from data packs.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new HashMap<>();

    public Advancement m_136041_(ResourceLocation id) {
        return advancements.get(id);
    }

    /**
     * Host side: Minecraft has no such method and fills this from data packs.
     */
    public void add(Advancement advancement) {
        advancements.put(advancement.id(), advancement);
    }
}
