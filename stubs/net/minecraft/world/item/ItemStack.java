// Stand-in for Minecraft's ItemStack: an item, a count, and the data components set on it.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class ItemStack {
	public static final ItemStack EMPTY = new ItemStack(null, 0);

	private final Item item;
	private int count;
	private final Map<DataComponentType<?>, Object> components = new HashMap<>();

	public ItemStack(Item item) { this(item, 1); }

	public ItemStack(Item item, int count) {
		this.item = item;
		this.count = count;
	}

	public boolean isEmpty() { return item == null || count <= 0; }
	public Item getItem() { return isEmpty() ? null : item; }
	public boolean is(Item other) { return !isEmpty() && item == other; }
	public int getCount() { return isEmpty() ? 0 : count; }
	public void setCount(int count) { this.count = count; }
	public void grow(int amount) { count += amount; }
	public void shrink(int amount) { count -= amount; }
	public int getMaxStackSize() { return isEmpty() ? 64 : item.maxStackSize; }

	@SuppressWarnings("unchecked")
	public <T> T get(DataComponentType<T> type) {
		if (isEmpty()) {
			return null;
		}
		return (T) (components.containsKey(type) ? components.get(type) : item.components.get(type));
	}

	public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
		T value = get(type);
		return value != null ? value : fallback;
	}

	/**
	 * The value is kept even when it equals the item's default, which Minecraft drops from the
	 * stack's changes, so here such a stack stops matching a plain stack of the same item in
	 * isSameItemSameComponents.
	 */
	public <T> void set(DataComponentType<T> type, T value) { components.put(type, value); }
	/**
	 * Only the value set on this stack is dropped, so the item's default shows through again,
	 * unlike Minecraft, where remove hides the default too.
	 */
	public void remove(DataComponentType<?> type) { components.remove(type); }
	public boolean isEnchantable() { return get(DataComponents.ENCHANTABLE) != null && getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty(); }

	/**
	 * The given level replaces any level already there, and it always goes into ENCHANTMENTS,
	 * where Minecraft keeps the higher of the two levels and uses STORED_ENCHANTMENTS on an
	 * enchanted book.
	 */
	public void enchant(Holder<Enchantment> enchantment, int level) {
		ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY));
		enchantments.set(enchantment, level);
		set(DataComponents.ENCHANTMENTS, enchantments.toImmutable());
	}

	public ItemStack copy() { return isEmpty() ? EMPTY : copyWithCount(count); }

	public ItemStack copyWithCount(int newCount) {
		ItemStack copy = new ItemStack(item, newCount);
		copy.components.putAll(components);
		return copy;
	}

	public ItemStack split(int amount) {
		int taken = Math.min(amount, getCount());
		ItemStack part = copyWithCount(taken);
		shrink(taken);
		return part;
	}

	public static boolean matches(ItemStack a, ItemStack b) { return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b); }
	public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) { return a.isEmpty() || b.isEmpty() ? a.isEmpty() && b.isEmpty() : a.item == b.item && a.components.equals(b.components); }

	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.putString("id", BuiltInRegistries.ITEM.wrapAsHolder(item).getRegisteredName());
		tag.putInt("count", count);
		CompoundTag saved = new CompoundTag();
		for (DataComponentType<?> type : DataComponents.SAVED) {
			saveComponent(saved, type);
		}
		tag.put("components", saved);
		return tag;
	}

	private <T> void saveComponent(CompoundTag saved, DataComponentType<T> type) {
		if (components.containsKey(type)) {
			saved.put(type.name(), type.codec().encode(get(type)));
		}
	}

	public static ItemStack parse(CompoundTag tag) {
		// A missing id reads as air and an unknown id gives EMPTY, while Minecraft's parse returns
		// an Optional and logs the error.
		Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(tag.getString("id").orElse("air")));
		if (item == null) {
			return EMPTY;
		}
		ItemStack stack = new ItemStack(item, tag.getIntOr("count", 1));
		CompoundTag saved = tag.getCompoundOrEmpty("components");
		for (DataComponentType<?> type : DataComponents.SAVED) {
			if (saved.contains(type.name())) {
				stack.components.put(type, type.codec().decode(saved.get(type.name())));
			}
		}
		return stack;
	}

}
