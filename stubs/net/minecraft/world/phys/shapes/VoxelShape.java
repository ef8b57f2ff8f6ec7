// Stand-in for Minecraft's VoxelShape: one box, or none.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
	public static final VoxelShape EMPTY = new VoxelShape(null);
	public static final VoxelShape BLOCK = box(0, 0, 0, 16, 16, 16);

	private final AABB bounds;

	private VoxelShape(AABB bounds) { this.bounds = bounds; }

	/**
	 * In sixteenths of a block, like Block.box.
	 */
	public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) { return new VoxelShape(new AABB(minX / 16, minY / 16, minZ / 16, maxX / 16, maxY / 16, maxZ / 16)); }
	public boolean isEmpty() { return bounds == null; }
	public AABB bounds() { return bounds; }
}
