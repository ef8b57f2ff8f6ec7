// Stand-in for Minecraft's DataComponents: the item data the mod reads and writes.
package net.minecraft.core.component;

import java.util.List;

import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantable;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * ENCHANTABLE has no codec and is left out of SAVED.
 */
public final class DataComponents {
	public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("custom_data", CustomData.CODEC);
	public static final DataComponentType<Enchantable> ENCHANTABLE = new DataComponentType<>("enchantable", null);
	public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = new DataComponentType<>("enchantments", ItemEnchantments.CODEC);
	public static final List<DataComponentType<?>> SAVED = List.of(CUSTOM_DATA, ENCHANTMENTS);
}
