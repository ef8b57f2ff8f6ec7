// Stand-in for Minecraft's Blocks.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Blocks {
	public static final Block AIR = new Block(VoxelShape.EMPTY, Set.of());
	public static final Block STONE = new Block(VoxelShape.BLOCK, Set.of());
	public static final Block WATER = new Block(VoxelShape.EMPTY, Set.of());
	public static final Block BOOKSHELF = new Block(VoxelShape.BLOCK, Set.of(BlockTags.ENCHANTMENT_POWER_PROVIDER));
	public static final Block SOUL_SAND = new Block(VoxelShape.BLOCK, Set.of(BlockTags.SOUL_FIRE_BASE_BLOCKS));
	/**
	 * The carpet and slab shapes here are fixed, whatever state the block has.
	 */
	public static final Block WHITE_CARPET = new Block(VoxelShape.box(0, 0, 0, 16, 1, 16), Set.of());
	public static final Block SMOOTH_STONE_SLAB = new Block(VoxelShape.box(0, 0, 0, 16, 8, 16), Set.of());
	public static final Block ENCHANTING_TABLE = new EnchantingTableBlock();
	/**
	 * Each candle here keeps one fixed shape, whatever its candle count, unlike Minecraft, where
	 * the shape changes with the count.
	 */
	public static final Block WHITE_CANDLE = new CandleBlock();
	public static final Block ORANGE_CANDLE = new CandleBlock();
	public static final Block MAGENTA_CANDLE = new CandleBlock();
	public static final Block LIGHT_BLUE_CANDLE = new CandleBlock();
	public static final Block YELLOW_CANDLE = new CandleBlock();
	public static final Block LIME_CANDLE = new CandleBlock();
	public static final Block PINK_CANDLE = new CandleBlock();
	public static final Block GRAY_CANDLE = new CandleBlock();
	public static final Block LIGHT_GRAY_CANDLE = new CandleBlock();
	public static final Block CYAN_CANDLE = new CandleBlock();
	public static final Block PURPLE_CANDLE = new CandleBlock();
	public static final Block BLUE_CANDLE = new CandleBlock();
	public static final Block BROWN_CANDLE = new CandleBlock();
	public static final Block GREEN_CANDLE = new CandleBlock();
	public static final Block RED_CANDLE = new CandleBlock();
	public static final Block BLACK_CANDLE = new CandleBlock();
}
