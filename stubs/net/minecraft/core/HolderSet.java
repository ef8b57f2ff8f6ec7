// Stand-in for Minecraft's HolderSet: the holders in a tag (none when the tag is null).
package net.minecraft.core;

import net.minecraft.tags.TagKey;

public record HolderSet<T>(TagKey<T> tag) {
	public boolean contains(Holder<T> holder) { return tag != null && holder.is(tag); }
}
