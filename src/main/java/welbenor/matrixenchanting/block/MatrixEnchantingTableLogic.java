/*
 * Handles empty-handed use of the table and its client-side particle animation. useWithoutItem
 * looks up the table's block entity, refreshes it, and opens it as the player's menu, but only on
 * the server. animateTick samples the ring of positions two blocks from the table. For each shelf
 * whose in-between gap is open, it draws an arched trail of coloured dust from influencer blocks
 * and the usual enchant glyphs from power-providing blocks.
 */
package welbenor.matrixenchanting.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import welbenor.matrixenchanting.api.MatrixEnchantmentInfluencer;
import welbenor.matrixenchanting.block.entity.MatrixEnchantingTableBlockEntity;

public final class MatrixEnchantingTableLogic {
	private MatrixEnchantingTableLogic() {}

	public static InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
		// Menus open only on the server. The client path falls through and still returns SUCCESS,
		// so the interaction counts on both sides.
		if (!level.isClientSide() && player instanceof ServerPlayer) {
			MatrixEnchantingTableBlockEntity matrixEnchanter = getEnchanter(level, pos);

			if (matrixEnchanter != null) {
				matrixEnchanter.refreshForOpen();
				((ServerPlayer)player).openMenu(matrixEnchanter);
			}
		}

		return InteractionResult.SUCCESS;
	}

	private static MatrixEnchantingTableBlockEntity getEnchanter(Level world, BlockPos pos) {
		// Null when the position has no block entity or one of another type; in that case nothing
		// opens.
		return world.getBlockEntity(pos) instanceof MatrixEnchantingTableBlockEntity matrixEnchanter ? matrixEnchanter : null;
	}

	public static void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
		for (int xOffset = -2; xOffset <= 2; ++xOffset) {
			for (int zOffset = -2; zOffset <= 2; ++zOffset) {
				// For the three middle columns the z loop jumps from -2 straight to 2, so only the
				// 16 positions of the ring two blocks out are visited. For example, x=0 visits
				// z=-2 and then z=2.
				if (xOffset > -2 && xOffset < 2 && zOffset == -1) {
					zOffset = 2;
				}

				// Each ring position gets a 1 in 16 chance per tick.
				if (random.nextInt(16) == 0) {
					for (int yOffset = 0; yOffset <= 1; ++yOffset) {
						BlockPos bookshelfPos = pos.offset(xOffset, yOffset, zOffset);
						// Integer division truncates toward zero, so the gap is the block halfway
						// in. A shelf offset of (2,-1) gives a gap of (1,0), and (-2,2) gives
						// (-1,1).
						BlockPos gapPos = pos.offset(xOffset / 2, 0, zOffset / 2);
						BlockState bookshelfState = level.getBlockState(bookshelfPos);
						if (level.isEmptyBlock(gapPos)
							|| level.getBlockState(gapPos).is(Blocks.WATER)
							|| MatrixEnchantingTableBlockEntity.isShortBlock(level, gapPos)
						) {
							MatrixEnchantmentInfluencer influencer = MatrixEnchantingTableBlockEntity.getInfluencerFromBlock(bookshelfState, level, bookshelfPos);

							if (influencer != null) {
								int color = influencer.getEnchantmentInfluenceColor(level, bookshelfPos, bookshelfState);
								ParticleOptions extraParticles = influencer.getExtraParticleOptions(level, bookshelfPos, bookshelfState);
								double extraChance = influencer.getExtraParticleChance(level, bookshelfPos, bookshelfState);

								int steps = 20;

								// Per-step movement from shelf to table. With 20 steps and s
								// stopping at 19, the trail starts at the shelf centre and ends
								// one step short of the table.
								double dx = (double)(pos.getX() - bookshelfPos.getX()) / steps;
								double dy = (double)(pos.getY() - bookshelfPos.getY()) / steps;
								double dz = (double)(pos.getZ() - bookshelfPos.getZ()) / steps;

								for (int s = 0; s < steps; s++) {
									// Dust and extra particles are rolled separately at each step,
									// so a step can show both, one, or neither.
									boolean doDust = random.nextDouble() < 0.5;
									boolean doExtra = extraParticles != null && random.nextDouble() < extraChance;
									if (doDust || doExtra) {
										double particleX,particleY,particleZ;

										// base of travel
										particleX = bookshelfPos.getX() + 0.5 + (dx * s);
										particleY = bookshelfPos.getY() + 0.5 + (dy * s);
										particleZ = bookshelfPos.getZ() + 0.5 + (dz * s);

										// random jitter
										particleX += random.nextDouble() * 0.2 - 0.1;
										particleY += random.nextDouble() * 0.2 - 0.1;
										particleZ += random.nextDouble() * 0.2 - 0.1;

										// arch upwards (max half a block)
										particleY += Math.sin((double)s / steps * Math.PI) * 0.5;

										if (doDust) {
											level.addParticle(new DustParticleOptions(color, 1), particleX, particleY, particleZ, 0.0, 0.0, 0.0);
										}

										if (doExtra) {
											level.addParticle(extraParticles, particleX, particleY, particleZ, 0.0, 0.0, 0.0);
										}
									}
								}
							}

							// This check does not depend on the influencer trail. Power providers
							// emit enchant glyphs from two blocks above the table, with a velocity
							// built from the shelf offset plus jitter.
							if (bookshelfState.is(BlockTags.ENCHANTMENT_POWER_PROVIDER)) {
								level.addParticle(
										ParticleTypes.ENCHANT,
										pos.getX() + 0.5,
										pos.getY() + 2.0,
										pos.getZ() + 0.5,
										xOffset + random.nextFloat() - 0.5F,
										yOffset - random.nextFloat() - 1.0F,
										zOffset + random.nextFloat() - 0.5F
								);
							}

						}
					}
				}
			}
		}
	}

}
