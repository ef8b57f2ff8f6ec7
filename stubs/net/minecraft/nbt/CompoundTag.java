// Stand-in for Minecraft's CompoundTag: named ints, strings, int arrays and tags.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.mojang.serialization.Codec;

/**
 * Maps string keys to ints, strings, int-array lists or tags, in insertion order. copy copies
 * nested tags, and equality compares contents.
 */
public class CompoundTag implements Tag {
	public static final Codec<CompoundTag> CODEC = Codec.of(CompoundTag::copy, tag -> ((CompoundTag) tag).copy());

	// Int arrays are kept as lists, so that equals compares their contents.
	private final Map<String, Object> values = new LinkedHashMap<>();

	public void put(String key, Tag tag) { values.put(key, tag); }
	public void putInt(String key, int value) { values.put(key, value); }
	public void putString(String key, String value) { values.put(key, value); }
	public void putIntArray(String key, int[] value) { values.put(key, Arrays.stream(value).boxed().toList()); }
	/**
	 * Gives null for ints, strings and int arrays, because they are not stored as Tag objects,
	 * unlike Minecraft, where they are tags.
	 */
	public Tag get(String key) { return values.get(key) instanceof Tag tag ? tag : null; }
	public int getIntOr(String key, int fallback) { return values.get(key) instanceof Integer value ? value : fallback; }
	public Optional<String> getString(String key) { return values.get(key) instanceof String value ? Optional.of(value) : Optional.empty(); }

	@SuppressWarnings("unchecked")
	public Optional<int[]> getIntArray(String key) { return values.get(key) instanceof List<?> list ? Optional.of(((List<Integer>) list).stream().mapToInt(Integer::intValue).toArray()) : Optional.empty(); }
	public CompoundTag getCompoundOrEmpty(String key) { return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag(); }
	public ListTag getListOrEmpty(String key) { return values.get(key) instanceof ListTag tag ? tag : new ListTag(); }
	public boolean contains(String key) { return values.containsKey(key); }
	public void remove(String key) { values.remove(key); }
	public boolean isEmpty() { return values.isEmpty(); }
	public Set<String> keySet() { return values.keySet(); }

	@Override
	public CompoundTag copy() {
		CompoundTag copy = new CompoundTag();
		values.forEach((key, value) -> copy.values.put(key, value instanceof Tag tag ? tag.copy() : value));
		return copy;
	}

	@Override
	public boolean equals(Object other) { return other instanceof CompoundTag tag && values.equals(tag.values); }
	@Override
	public int hashCode() { return values.hashCode(); }
}
