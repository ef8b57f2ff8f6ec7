// Stand-in for Minecraft's DataComponentType: a named kind of item data, saved through its codec.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

public record DataComponentType<T>(String name, Codec<T> codec) {
}
