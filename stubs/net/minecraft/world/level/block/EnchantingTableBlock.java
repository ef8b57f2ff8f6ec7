// Stand-in for Minecraft's EnchantingTableBlock: the vanilla table, with the heads that mixins inject into.
package net.minecraft.world.level.block;

import java.util.Set;

import net.fabricmc.loader.impl.launch.HeadInjections;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.EnchantingTableBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public class EnchantingTableBlock extends Block implements EntityBlock {
	public EnchantingTableBlock() { super(VoxelShape.box(0, 0, 0, 16, 12, 16), Set.of()); }

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		CallbackInfoReturnable<BlockEntity> callback = HeadInjections.callReturnable(EnchantingTableBlock.class, "newBlockEntity", pos, state);
		return callback.isCancelled() ? callback.getReturnValue() : new EnchantingTableBlockEntity(pos, state);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		CallbackInfoReturnable<BlockEntityTicker<T>> callback = HeadInjections.callReturnable(EnchantingTableBlock.class, "getTicker", level, state, type);
		if (callback.isCancelled()) {
			return callback.getReturnValue();
		}
		return level.isClientSide() && type == BlockEntityType.ENCHANTING_TABLE
				? (BlockEntityTicker<T>) (BlockEntityTicker<EnchantingTableBlockEntity>) EnchantingTableBlockEntity::bookAnimationTick
				: null;
	}

	public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
		CallbackInfoReturnable<InteractionResult> callback = HeadInjections.callReturnable(EnchantingTableBlock.class, "useWithoutItem", state, level, pos, player, hitResult);
		// Returns SUCCESS without opening the enchanting menu that Minecraft opens.
		return callback.isCancelled() ? callback.getReturnValue() : InteractionResult.SUCCESS;
	}

	/**
	 * Beyond the injections this does nothing; Minecraft's table spawns particles from nearby
	 * bookshelves here.
	 */
	public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) { HeadInjections.call(EnchantingTableBlock.class, "animateTick", state, level, pos, random); }
}
