/*
 * Converts enchanting tables to MatrixEnchantingTableBlockEntity whenever a server chunk loads.
 * Each load first swaps other EnchantingTableBlockEntity instances on enchanting table blocks for
 * new matrix entities, carrying over the custom name. It then scans every block position in the
 * chunk for enchanting table blocks that have no block entity and gives each one. Both passes go
 * through replaceBlockEntity, and the chunk is marked unsaved only when a replacement is
 * confirmed, so the upgrade persists.
 */
package welbenor.matrixenchanting.world;

import java.util.ArrayList;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.EnchantingTableBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import welbenor.matrixenchanting.MatrixEnchanting;
import welbenor.matrixenchanting.block.entity.MatrixEnchantingTableBlockEntity;

public final class MatrixEnchantingChunkUpgrader {
    private MatrixEnchantingChunkUpgrader() {
    }

    public static void register() {
        ServerChunkEvents.CHUNK_LOAD.register(MatrixEnchantingChunkUpgrader::upgradeChunk);
    }

    private static void upgradeChunk(ServerLevel level, LevelChunk chunk, boolean needsSave) {
        boolean changed = upgradeLegacyEnchanters(level, chunk);

        // Runs after the legacy pass so positions it filled already have an entity and are
        // skipped; |= still evaluates this call when changed is true.
        changed |= createMissingEnchanters(level, chunk);

        if (changed) {
            chunk.markUnsaved();
        }
    }

    private static boolean upgradeLegacyEnchanters(ServerLevel level, LevelChunk chunk) {
        boolean changed = false;
        // Iterates a copy because replaceBlockEntity changes the chunk's block entity map, which
        // would break direct iteration.
        for (Map.Entry<BlockPos, BlockEntity> entry : new ArrayList<>(chunk.getBlockEntities().entrySet())) {
            // Skips other block entity types and entities already upgraded.
            if (!(entry.getValue() instanceof EnchantingTableBlockEntity oldEnchanter) || oldEnchanter instanceof MatrixEnchantingTableBlockEntity) {
                continue;
            }

            BlockPos pos = entry.getKey();
            BlockState state = level.getBlockState(pos);
            // Leaves the entity alone unless the block itself is an enchanting table.
            if (!state.is(Blocks.ENCHANTING_TABLE)) {
                continue;
            }

            MatrixEnchantingTableBlockEntity replacement = new MatrixEnchantingTableBlockEntity(pos, state);
            // Only the custom name is transferred from the old entity.
            if (oldEnchanter.getCustomName() != null) {
                replacement.setCustomName(oldEnchanter.getCustomName());
            }
            changed |= replaceBlockEntity(chunk, pos, replacement);
        }
        return changed;
    }

    private static boolean createMissingEnchanters(ServerLevel level, LevelChunk chunk) {
        boolean changed = false;
        ChunkPos chunkPos = chunk.getPos();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int minY = level.getMinY();
        // Exclusive upper bound; for minY -64 and height 384, y runs from -64 to 319.
        int maxY = minY + level.getHeight();
        // Checks all 16 by 16 columns over full height, 98,304 positions for that example height.
        for (int x = chunkPos.getMinBlockX(); x <= chunkPos.getMaxBlockX(); x++) {
            for (int z = chunkPos.getMinBlockZ(); z <= chunkPos.getMaxBlockZ(); z++) {
                for (int y = minY; y < maxY; y++) {
                    pos.set(x, y, z);
                    if (chunk.getBlockState(pos).is(Blocks.ENCHANTING_TABLE) && chunk.getBlockEntity(pos) == null) {
                        // The key gets an immutable copy because pos is mutated on the next
                        // iteration.
                        changed |= replaceBlockEntity(chunk, pos.immutable(), new MatrixEnchantingTableBlockEntity(pos, chunk.getBlockState(pos)));
                    }
                }
            }
        }
        return changed;
    }

    private static boolean replaceBlockEntity(LevelChunk chunk, BlockPos pos, MatrixEnchantingTableBlockEntity replacement) {
        try {
            // Removes any existing entity first so the new one is not added over it.
            chunk.removeBlockEntity(pos);
            chunk.addAndRegisterBlockEntity(replacement);
            // Reports success only if the chunk now actually holds a matrix entity, so a silent
            // rejection does not mark the chunk unsaved.
            return chunk.getBlockEntity(pos) instanceof MatrixEnchantingTableBlockEntity;
        } catch (RuntimeException e) {
            MatrixEnchanting.LOGGER.debug("Failed to repair enchanting table block entity at {}", pos, e);
            return false;
        }
    }
}
