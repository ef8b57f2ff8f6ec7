// Stand-in for Minecraft's Block: a shape, tags and a default state.
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
	private final VoxelShape shape;
	private final Set<TagKey<Block>> tags;
	private final BlockState defaultState;

	public Block(VoxelShape shape, Set<TagKey<Block>> tags) { this(shape, tags, Map.of()); }

	protected Block(VoxelShape shape, Set<TagKey<Block>> tags, Map<Property<?>, Comparable<?>> defaults) {
		this.shape = shape;
		this.tags = tags;
		this.defaultState = new BlockState(this, defaults);
	}

	public BlockState defaultBlockState() { return defaultState; }
	/**
	 * One fixed shape per block in this stub, while Minecraft computes shapes per state and
	 * position.
	 */
	public VoxelShape shape() { return shape; }
	public Set<TagKey<Block>> tags() { return tags; }
}
