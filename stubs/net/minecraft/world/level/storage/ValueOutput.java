// Stand-in for Minecraft's ValueOutput: writes a block entity's data into a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;

public class ValueOutput {
	private final CompoundTag tag;

	public ValueOutput(CompoundTag tag) { this.tag = tag; }
	public void putInt(String key, int value) { tag.putInt(key, value); }
	public <T> void store(String key, Codec<T> codec, T value) { tag.put(key, codec.encode(value)); }
}
