package welbenor.matrixenchanting.api;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Each method gets the position being queried and the block state there.
 */
public interface MatrixEnchantmentInfluencer {
	/**
	 * Color of the dust particles drawn from this block to the enchanter.
	 */
	int getEnchantmentInfluenceColor(BlockGetter level, BlockPos pos, BlockState underlyingState);

	/**
	 * Null turns the extra particles off. The chance is tested against a value in [0, 1) on every
	 * path step, so 0 never fires and 1 always does.
	 */
	ParticleOptions getExtraParticleOptions(BlockGetter level, BlockPos pos, BlockState underlyingState);
	double getExtraParticleChance(BlockGetter level, BlockPos pos, BlockState underlyingState);

	/**
	 * Number of influence stacks this block contributes.
	 */
	int getInfluenceStack(BlockGetter level, BlockPos pos, BlockState underlyingState);

	boolean influencesEnchantment(BlockGetter level, BlockPos pos, BlockState underlyingState, Holder<Enchantment> holder);

	/**
	 * Whether this block dampens the given enchantment.
	 */
	boolean dampensEnchantment(BlockGetter level, BlockPos pos, BlockState underlyingState, Holder<Enchantment> holder);
}
