// Stand-in for Minecraft's RegistryAccess: the level's registries (here the enchantments).
package net.minecraft.core;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantments;

/**
 * Only the enchantment key resolves; any other key throws, unlike Minecraft.
 */
public final class RegistryAccess implements HolderLookup.Provider {
	public static final RegistryAccess INSTANCE = new RegistryAccess();

	@SuppressWarnings("unchecked")
	public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
		if (key.equals(Registries.ENCHANTMENT)) {
			return (Registry<T>) Enchantments.REGISTRY;
		}
		throw new IllegalStateException("Missing registry " + key);
	}
}
