// Stand-in for Minecraft's EnchantmentTags.
package net.minecraft.tags;

import net.minecraft.world.item.enchantment.Enchantment;

public final class EnchantmentTags {
	public static final TagKey<Enchantment> TREASURE = TagKey.of("treasure");
	public static final TagKey<Enchantment> IN_ENCHANTING_TABLE = TagKey.of("in_enchanting_table");
	public static final TagKey<Enchantment> DAMAGE_EXCLUSIVE = TagKey.of("exclusive_set/damage");
	public static final TagKey<Enchantment> MINING_EXCLUSIVE = TagKey.of("exclusive_set/mining");
}
