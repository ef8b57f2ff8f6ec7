// Stand-in for Minecraft's ParticleTypes.
package net.minecraft.core.particles;

/**
 * Particle types are named by a string.
 */
public final class ParticleTypes {
	public static final SimpleParticleType SOUL = new SimpleParticleType("soul");
	public static final SimpleParticleType ENCHANT = new SimpleParticleType("enchant");
}
