/*
 * Holds the fixed set of item ids treated as guides even when they are in no guide tag; discovery
 * and validation both consult it.
 */
package uk.sytezo.notanotherguide.guides;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class NagKnownGuides {
    /**
     * Immutable via Set.of, so all() can return it directly without callers being able to change
     * it.
     */
    private static final Set<ResourceLocation> IDS = Set.of(
            new ResourceLocation("dead_air", "dead_air_field_guide")
    );

    private NagKnownGuides() {}

    public static boolean contains(ResourceLocation id) {
        return IDS.contains(id);
    }

    public static Set<ResourceLocation> all() {
        return IDS;
    }
}
