// Stand-in for Minecraft's Level: chunks of blocks and block entities, a clock, a random source, the
// entities added to it, and the sounds and particles it was asked to play.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public class Level implements BlockGetter {
	public final List<Entity> entities = new ArrayList<>();
	public final List<SoundEvent> sounds = new ArrayList<>();
	public final List<ParticleOptions> particles = new ArrayList<>();
	private final boolean clientSide;
	private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();
	private final RandomSource random = RandomSource.create(42L);
	private long gameTime;

	public Level(boolean clientSide) { this.clientSide = clientSide; }
	public boolean isClientSide() { return clientSide; }
	public LevelChunk getChunkAt(BlockPos pos) { return chunks.computeIfAbsent(new ChunkPos(pos), chunkPos -> new LevelChunk(this, chunkPos)); }
	@Override
	public BlockState getBlockState(BlockPos pos) { return getChunkAt(pos).getBlockState(pos); }
	@Override
	public BlockEntity getBlockEntity(BlockPos pos) { return getChunkAt(pos).getBlockEntity(pos); }

	/**
	 * Ignores the flags and always returns true, unlike Minecraft, which can refuse a change or
	 * return false when the state is unchanged.
	 */
	public boolean setBlock(BlockPos pos, BlockState state, int flags) {
		getChunkAt(pos).setBlockState(pos, state);
		return true;
	}

	public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }
	/**
	 * Fixed here; in Minecraft the build limits come from the dimension.
	 */
	public int getMinY() { return -64; }
	public int getHeight() { return 384; }
	public long getGameTime() { return gameTime; }
	public RandomSource getRandom() { return random; }
	public RegistryAccess registryAccess() { return RegistryAccess.INSTANCE; }

	/**
	 * Advances the clock and runs every block entity ticker.
	 */
	public void tick() {
		gameTime++;
		new ArrayList<>(chunks.values()).forEach(LevelChunk::tickBlockEntities);
	}

	/**
	 * Empty in this stub.
	 */
	public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}
	/**
	 * Only records the sound; player, position, volume and pitch are ignored.
	 */
	public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { sounds.add(sound); }
	/**
	 * Only records the particle; position and speed are ignored.
	 */
	public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) { particles.add(particle); }
	public boolean addFreshEntity(Entity entity) { return entities.add(entity); }
}
