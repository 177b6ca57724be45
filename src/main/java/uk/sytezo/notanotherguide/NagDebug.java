/*
 * Writes diagnostics at INFO level, but only while the cached Config.debugLogging flag is true,
 * and prefixes every line with the mod id. log shifts the caller's arguments one place so the id
 * fills the first placeholder. logStacks and logIndices write one header line and then one line
 * per list element. describeStack turns a stack into the NagGuideDiscovery key plus its count.
 */
package uk.sytezo.notanotherguide;

import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

import uk.sytezo.notanotherguide.guides.NagGuideDiscovery;

/** Debug logging helpers gated by {@link Config#debugLogging}. */
public final class NagDebug {
    private static final Logger LOGGER = LogUtils.getLogger();

    private NagDebug() {}

    public static void log(String message, Object... args) {
        if (!Config.debugLogging) {
            return;
        }
        // The caller's message is appended after "[{}] ", so the first placeholder takes MODID and
        // the caller's arguments fill the rest in order: log("found {}", 3) prints
        // "[not_another_guide_book] found 3".
        LOGGER.info("[{}] " + message, prepend(args));
    }

    public static void logStacks(String context, List<ItemStack> stacks) {
        if (!Config.debugLogging) {
            return;
        }
        LOGGER.info("[{}] {} — {} stack(s)", Not_another_guide_book.MODID, context, stacks.size());
        for (int i = 0; i < stacks.size(); i++) {
            ItemStack stack = stacks.get(i);
            LOGGER.info("[{}]   [{}] {}", Not_another_guide_book.MODID, i, describeStack(stack));
        }
    }

    public static void logIndices(String context, List<Integer> indices, int catalogSize) {
        if (!Config.debugLogging) {
            return;
        }
        LOGGER.info("[{}] {} — indices={} catalogSize={}", Not_another_guide_book.MODID, context, indices, catalogSize);
        for (int idx : indices) {
            LOGGER.info("[{}]   index {}", Not_another_guide_book.MODID, idx);
        }
    }

    public static String describeStack(ItemStack stack) {
        // Null or m_41619_ stacks return "<empty>" before NagGuideDiscovery.stackKey is reached.
        if (stack == null || stack.m_41619_()) {
            return "<empty>";
        }
        return NagGuideDiscovery.stackKey(stack) + " x" + stack.m_41613_();
    }

    /**
     * Builds a copy one slot longer with MODID at index 0. An empty args array gives a one-element
     * result holding only the id.
     */
    private static Object[] prepend(Object[] args) {
        Object[] out = new Object[args.length + 1];
        out[0] = Not_another_guide_book.MODID;
        System.arraycopy(args, 0, out, 1, args.length);
        return out;
    }
}
