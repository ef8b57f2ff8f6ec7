// Stand-in for Minecraft's BlockEntityType: built from a factory and the blocks it is valid for.
package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockEntityType<T extends BlockEntity> {
	public static final BlockEntityType<EnchantingTableBlockEntity> ENCHANTING_TABLE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
			Identifier.withDefaultNamespace("enchanting_table"), new BlockEntityType<>(EnchantingTableBlockEntity::new, Set.of(Blocks.ENCHANTING_TABLE)));

	/**
	 * The factory and valid blocks are ignored here; Minecraft keeps both.
	 */
	private BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
	}

	public Holder.Reference<BlockEntityType<?>> builtInRegistryHolder() { return BuiltInRegistries.BLOCK_ENTITY_TYPE.wrapAsHolder(this); }

	@FunctionalInterface
	interface BlockEntitySupplier<T extends BlockEntity> {
		T create(BlockPos pos, BlockState state);
	}
}
