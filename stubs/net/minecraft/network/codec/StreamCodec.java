// Stand-in for Minecraft's StreamCodec: how a value is sent over the network (nothing is sent here).
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
}
