// Stand-in for Minecraft's ResourceManager: the resources of the loaded packs.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;

@FunctionalInterface
public interface ResourceManager {
	Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter);
}
