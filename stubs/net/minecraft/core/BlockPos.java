// Stand-in for Minecraft's BlockPos: block coordinates.
package net.minecraft.core;

import net.minecraft.network.codec.StreamCodec;

/**
 * Block coordinates compared by value. MutableBlockPos.immutable makes a copy, so take one before
 * reusing a mutable position.
 */
public class BlockPos {
	public static final StreamCodec<Object, BlockPos> STREAM_CODEC = new StreamCodec<>() {
	};

	protected int x;
	protected int y;
	protected int z;

	public BlockPos(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getX() { return x; }
	public int getY() { return y; }
	public int getZ() { return z; }
	public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }
	public BlockPos above() { return offset(0, 1, 0); }
	public BlockPos below() { return offset(0, -1, 0); }
	public BlockPos immutable() { return this; }
	@Override
	public boolean equals(Object other) { return other instanceof BlockPos pos && pos.x == x && pos.y == y && pos.z == z; }
	@Override
	public int hashCode() { return (y + z * 31) * 31 + x; }

	@Override
	public String toString() {
		return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
	}

	public static class MutableBlockPos extends BlockPos {
		public MutableBlockPos() { super(0, 0, 0); }

		public MutableBlockPos set(int x, int y, int z) {
			this.x = x;
			this.y = y;
			this.z = z;
			return this;
		}

		@Override
		public BlockPos immutable() { return new BlockPos(x, y, z); }
	}
}
