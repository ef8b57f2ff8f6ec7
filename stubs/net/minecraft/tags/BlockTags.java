// Stand-in for Minecraft's BlockTags.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

/**
 * These keys hold only a location, so one here equals any tag key with the same path, unlike
 * Minecraft's TagKey, which also holds its registry.
 */
public final class BlockTags {
	public static final TagKey<Block> ENCHANTMENT_POWER_PROVIDER = TagKey.of("enchantment_power_provider");
	public static final TagKey<Block> SOUL_FIRE_BASE_BLOCKS = TagKey.of("soul_fire_base_blocks");
}
