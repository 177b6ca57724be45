// Stand-in for Minecraft's AdvancementProgress: which criteria of an advancement a player holds.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Advancement advancement;
    private final Set<String> completed = new LinkedHashSet<>();

    public AdvancementProgress(Advancement advancement) {
        this.advancement = advancement;
    }

    /**
     * Needs every criterion done, unlike Minecraft, where each requirement group needs only one.
     */
    public boolean m_8193_() {
        return !advancement.criteria().isEmpty() && completed.containsAll(advancement.criteria());
    }

    public Iterable<String> m_8220_() {
        return new ArrayList<>(completed);
    }

    public boolean grantProgress(String criterion) {
        return advancement.criteria().contains(criterion) && completed.add(criterion);
    }

    public boolean revokeProgress(String criterion) {
        return completed.remove(criterion);
    }
}
