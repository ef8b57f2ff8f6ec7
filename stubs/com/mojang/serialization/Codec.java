// Stand-in for Mojang's Codec: turns a value into a tag and back.
package com.mojang.serialization;

import java.util.function.Function;

import net.minecraft.nbt.Tag;

public interface Codec<A> {
	Tag encode(A value);

	A decode(Tag tag);

	static <A> Codec<A> of(Function<A, Tag> encoder, Function<Tag, A> decoder) {
		return new Codec<>() {
			@Override
			public Tag encode(A value) { return encoder.apply(value); }
			@Override
			public A decode(Tag tag) { return decoder.apply(tag); }
		};
	}
}
