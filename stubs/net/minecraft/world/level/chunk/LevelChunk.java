// Stand-in for Minecraft's LevelChunk: the block states, block entities and tickers of one chunk.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
	private final Level level;
	private final ChunkPos pos;
	private final Map<BlockPos, BlockState> states = new HashMap<>();
	private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
	private final Map<BlockPos, Runnable> tickers = new LinkedHashMap<>();
	private boolean unsaved;

	public LevelChunk(Level level, ChunkPos pos) {
		this.level = level;
		this.pos = pos;
	}

	public ChunkPos getPos() { return pos; }
	public BlockState getBlockState(BlockPos pos) { return states.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

	/**
	 * A new block drops the old block entity, after its removal side effects, and gets its own.
	 */
	public BlockState setBlockState(BlockPos pos, BlockState state) {
		// Unlike Minecraft, this returns the old state even when nothing changes, and runs no
		// placement, removal, light or heightmap updates.
		BlockState old = getBlockState(pos);
		states.put(pos.immutable(), state);
		if (!old.is(state.getBlock())) {
			BlockEntity oldBlockEntity = blockEntities.get(pos);
			if (oldBlockEntity != null) {
				oldBlockEntity.preRemoveSideEffects(pos, old);
				removeBlockEntity(pos);
			}
			if (state.getBlock() instanceof EntityBlock entityBlock) {
				addAndRegisterBlockEntity(entityBlock.newBlockEntity(pos, state));
			}
		}
		return old;
	}

	public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }
	public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

	public void setBlockEntity(BlockEntity blockEntity) {
		blockEntity.setLevel(level);
		BlockEntity old = blockEntities.put(blockEntity.getBlockPos(), blockEntity);
		if (old != null && old != blockEntity) {
			old.setRemoved();
		}
	}

	public void addAndRegisterBlockEntity(BlockEntity blockEntity) {
		setBlockEntity(blockEntity);
		registerTicker(blockEntity);
	}

	@SuppressWarnings("unchecked")
	private <T extends BlockEntity> void registerTicker(T blockEntity) {
		BlockPos at = blockEntity.getBlockPos();
		BlockState state = getBlockState(at);
		BlockEntityTicker<T> ticker = state.getBlock() instanceof EntityBlock entityBlock
				? entityBlock.getTicker(level, state, (BlockEntityType<T>) blockEntity.getType()) : null;
		if (ticker == null) {
			tickers.remove(at);
		} else {
			tickers.put(at, () -> ticker.tick(level, at, getBlockState(at), blockEntity));
		}
	}

	public void removeBlockEntity(BlockPos pos) {
		BlockEntity removed = blockEntities.remove(pos);
		if (removed != null) {
			removed.setRemoved();
		}
		tickers.remove(pos);
	}

	public void markUnsaved() { unsaved = true; }
	public boolean isUnsaved() { return unsaved; }
	public void tickBlockEntities() { new ArrayList<>(tickers.values()).forEach(Runnable::run); }
}
