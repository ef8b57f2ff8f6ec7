// Stand-in for Minecraft's ItemEnchantments: enchantments with their levels.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;

public record ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
	public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
	public static final Codec<ItemEnchantments> CODEC = Codec.of(enchantments -> {
		CompoundTag tag = new CompoundTag();
		enchantments.levels.forEach((holder, level) -> tag.putInt(holder.getRegisteredName(), level));
		return tag;
	}, tag -> {
		Mutable mutable = new Mutable(EMPTY);
		CompoundTag compound = (CompoundTag) tag;
		// Ids missing from the static registry are dropped silently, where Minecraft's codec fails
		// on an unknown enchantment.
		compound.keySet().forEach(id -> Enchantments.REGISTRY.get(Identifier.parse(id)).ifPresent(holder -> mutable.set(holder, compound.getIntOr(id, 0))));
		return mutable.toImmutable();
	});

	public int getLevel(Holder<Enchantment> enchantment) { return levels.getOrDefault(enchantment, 0); }
	public boolean isEmpty() { return levels.isEmpty(); }

	public static class Mutable {
		private final Map<Holder<Enchantment>, Integer> levels;

		public Mutable(ItemEnchantments enchantments) { this.levels = new LinkedHashMap<>(enchantments.levels); }

		public void set(Holder<Enchantment> enchantment, int level) {
			if (level <= 0) {
				levels.remove(enchantment);
			} else {
				// Stores the level as given, while Minecraft caps it at 255.
				levels.put(enchantment, level);
			}
		}

		public ItemEnchantments toImmutable() { return new ItemEnchantments(Map.copyOf(levels)); }
	}
}
