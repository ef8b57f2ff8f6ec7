// Stand-in for Minecraft's DustParticleOptions: colored dust.
package net.minecraft.core.particles;

public record DustParticleOptions(int color, float scale) implements ParticleOptions {
}
