// Stand-in for Forge's ForgeRegistry: ids to values, with the registry's default for unknown ids, and tags.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class ForgeRegistry<V> {
    private final ResourceLocation defaultKey;
    private final V defaultValue;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new HashMap<>();
    private final Map<TagKey<V>, Set<V>> tags = new HashMap<>();

    ForgeRegistry(ResourceLocation defaultKey, V defaultValue) {
        this.defaultKey = defaultKey;
        this.defaultValue = defaultValue;
        reset();
    }

    /** Like Forge's defaulted registries, an unknown id gives the default value (air). */
    public V getValue(ResourceLocation id) {
        return byId.getOrDefault(id, defaultValue);
    }

    public ResourceLocation getKey(V value) {
        return byValue.getOrDefault(value, defaultKey);
    }

    public Collection<V> getValues() {
        return byId.values();
    }

    public boolean isInTag(V value, TagKey<V> tag) {
        return tags.getOrDefault(tag, Set.of()).contains(value);
    }

    /** Host side: the registrations and tags a fresh game starts with. */
    public void reset() {
        byId.clear();
        byValue.clear();
        tags.clear();
        register(defaultKey, defaultValue);
    }

    public V register(ResourceLocation id, V value) {
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public void bindTag(TagKey<V> tag, V value) {
        tags.computeIfAbsent(tag, t -> new HashSet<>()).add(value);
    }
}
