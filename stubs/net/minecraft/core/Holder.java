// Stand-in for Minecraft's Holder: a registered value with its id and tags.
package net.minecraft.core;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

/**
 * Reference holds an id and a value. Its is sees only the tags added through addTag, and toString
 * gives the id.
 */
public interface Holder<T> {
	T value();

	String getRegisteredName();

	boolean is(TagKey<T> tag);

	class Reference<T> implements Holder<T> {
		private final Identifier id;
		private final T value;
		private final Set<TagKey<T>> tags = new HashSet<>();

		Reference(Identifier id, T value) {
			this.id = id;
			this.value = value;
		}

		public void addTag(TagKey<T> tag) { tags.add(tag); }
		@Override
		public T value() { return value; }
		@Override
		public String getRegisteredName() { return id.toString(); }
		@Override
		public boolean is(TagKey<T> tag) { return tags.contains(tag); }
		@Override
		public String toString() { return getRegisteredName(); }
	}
}
