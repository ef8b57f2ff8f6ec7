// Stand-in for Minecraft's ContainerHelper: slot edits, and saving slots under "Items".
package net.minecraft.world;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ContainerHelper {
	public static ItemStack removeItem(List<ItemStack> items, int slot, int amount) { return slot >= 0 && slot < items.size() && !items.get(slot).isEmpty() && amount > 0 ? items.get(slot).split(amount) : ItemStack.EMPTY; }
	public static ItemStack takeItem(List<ItemStack> items, int slot) { return slot >= 0 && slot < items.size() ? items.set(slot, ItemStack.EMPTY) : ItemStack.EMPTY; }

	/**
	 * Slots are saved in a compound keyed by the slot number as text, unlike Minecraft, which
	 * writes a list of stacks, each with a "Slot" byte.
	 */
	public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items, boolean alwaysPutTag) {
		CompoundTag saved = new CompoundTag();
		for (int slot = 0; slot < items.size(); slot++) {
			if (!items.get(slot).isEmpty()) {
				saved.put(String.valueOf(slot), items.get(slot).save());
			}
		}
		if (!saved.isEmpty() || alwaysPutTag) {
			output.store("Items", CompoundTag.CODEC, saved);
		}
	}

	/**
	 * A slot key outside the list makes set throw here, where Minecraft skips slots out of range.
	 */
	public static void loadAllItems(ValueInput input, NonNullList<ItemStack> items) {
		input.read("Items", CompoundTag.CODEC).ifPresent(saved -> saved.keySet()
				.forEach(slot -> items.set(Integer.parseInt(slot), ItemStack.parse(saved.getCompoundOrEmpty(slot)))));
	}
}
