/*
 * Keeps per-player flags and a guide allow list in the player's persistent data, under the
 * constant keys below. Reads rebuild the allow list in stored order. Every write goes through one
 * private method that expands keys with NagGuideDiscovery and keeps only those NagGuideEquivalence
 * accepts. resolveDeadAirFieldGuide sets the choice flags. When the guide is taken, it adds the
 * guide's key to the allow list and then hands the stack over inside
 * NagGuideGatekeeper.runWithGrant.
 */
package uk.sytezo.notanotherguide.storage;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import uk.sytezo.notanotherguide.guides.NagGuideDiscovery;
import uk.sytezo.notanotherguide.guides.NagGuideEquivalence;
import uk.sytezo.notanotherguide.server.NagGuideGatekeeper;

/**
 * Per-player persistent-data helpers for Not Another Guide Book.
 */
public final class NagPlayerData {

	/** Dead Air's own flag, set once the Field Guide choice is resolved. */
	public static final String DEAD_AIR_FIELD_GUIDE_GRANTED = "dead_air.field_guide_granted";

	/**
	 * Resolved and took are kept apart, so a declined choice (resolved true, took false) differs
	 * from no choice yet (both absent).
	 */
	public static final String NAG_DEAD_AIR_RESOLVED = "not_another_guide_book.dead_air_field_guide_resolved";
	public static final String NAG_DEAD_AIR_TOOK = "not_another_guide_book.dead_air_field_guide_took";
	public static final String NAG_FIRST_JOIN_DONE = "not_another_guide_book.first_join_done";

	/** Persisted allowed guide stack keys. */
	public static final String NAG_ALLOWED_GUIDE_KEYS = "not_another_guide_book.allowed_guide_keys";

	private NagPlayerData() {}

	public static Set<String> getAllowedGuideKeys(ServerPlayer player) {
		// LinkedHashSet collapses duplicate stored keys while keeping their list order.
		Set<String> keys = new LinkedHashSet<>();
		// 8 = string tag type
		ListTag list = player.getPersistentData().m_128437_(NAG_ALLOWED_GUIDE_KEYS, 8);
		for (int i = 0; i < list.size(); i++) {
			keys.add(list.m_128778_(i));
		}
		return keys;
	}

	/** Replace the persisted allow list with {@code keys}. */
	public static void replaceAllowedGuideKeys(ServerPlayer player, Collection<String> keys) {
		// This overwrites instead of merging, so stored keys missing from the collection are lost.
		writeAllowedGuideKeys(player, keys);
	}

	public static void addAllowedGuideKeys(ServerPlayer player, Collection<String> keys) {
		// Reading first keeps the existing keys: stored {a} plus {b, a} writes {a, b} before
		// expansion and filtering.
		Set<String> merged = getAllowedGuideKeys(player);
		merged.addAll(keys);
		writeAllowedGuideKeys(player, merged);
	}

	private static void writeAllowedGuideKeys(ServerPlayer player, Collection<String> keys) {
		ListTag list = new ListTag();
		// The stored list can differ from the input, because expansion may add keys and any key
		// the storage check rejects is dropped without notice.
		for (String key : NagGuideDiscovery.expandAllowKeys(keys, player.f_8924_)) {
			if (NagGuideEquivalence.isAllowedKeyForStorage(key)) {
				list.add(StringTag.m_129297_(key));
			}
		}
		// The whole list tag is replaced, so an input that filters down to nothing still stores an
		// empty list.
		player.getPersistentData().m_128365_(NAG_ALLOWED_GUIDE_KEYS, list);
	}

	public static boolean isFirstJoinDone(ServerPlayer player) {
		return player.getPersistentData().m_128471_(NAG_FIRST_JOIN_DONE);
	}

	public static void setFirstJoinDone(ServerPlayer player) {
		player.getPersistentData().m_128379_(NAG_FIRST_JOIN_DONE, true);
	}

	public static boolean isDeadAirFieldGuideResolved(ServerPlayer player) {
		return player.getPersistentData().m_128471_(NAG_DEAD_AIR_RESOLVED);
	}

	/**
	 * Clears Field Guide first-join choice and allow list — debug / repeat testing only.
	 * Does not remove books already in inventory.
	 */
	public static void clearDeadAirProgressForDebug(ServerPlayer player) {
		CompoundTag pd = player.getPersistentData();
		pd.m_128473_(NAG_DEAD_AIR_RESOLVED);
		pd.m_128473_(NAG_DEAD_AIR_TOOK);
		pd.m_128473_(DEAD_AIR_FIELD_GUIDE_GRANTED);
		pd.m_128473_(NAG_FIRST_JOIN_DONE);
		pd.m_128473_(NAG_ALLOWED_GUIDE_KEYS);
	}

	public static boolean tookDeadAirFieldGuide(ServerPlayer player) {
		return player.getPersistentData().m_128471_(NAG_DEAD_AIR_TOOK);
	}

	/** Yes or No both mark the choice as resolved. */
	public static void resolveDeadAirFieldGuide(ServerPlayer player, boolean takeGuide) {
		CompoundTag pd = player.getPersistentData();
		pd.m_128379_(NAG_DEAD_AIR_RESOLVED, true);
		pd.m_128379_(NAG_DEAD_AIR_TOOK, takeGuide);
		pd.m_128379_(DEAD_AIR_FIELD_GUIDE_GRANTED, true);
		if (takeGuide) {
			// If this id is not registered, no key or stack is given, but the chat message below
			// is still sent.
			Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("dead_air", "dead_air_field_guide"));
			if (item != null) {
				ItemStack stack = new ItemStack(item);
				// The key is stored before the stack is handed over inside the grant.
				addAllowedGuideKeys(player, Set.of(NagGuideDiscovery.stackKey(stack)));
				NagGuideGatekeeper.runWithGrant(player, () -> {
					if (!player.m_150109_().m_36054_(stack)) {
						// This runs only when the inventory call returns false, and it stays
						// inside the same grant.
						player.m_36176_(stack, false);
					}
				});
			}
			// The message depends only on takeGuide, not on whether the item was found.
			player.m_213846_(Component.m_237113_("[Dead Air] ")
					.m_130940_(ChatFormatting.GOLD)
					.m_7220_(Component.m_237115_("message.dead_air.field_guide_received")
							.m_130940_(ChatFormatting.WHITE)));
		}
	}
}
