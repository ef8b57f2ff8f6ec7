// Stand-in for Fabric API's ResourceManagerHelper: the reload listeners of a pack type.
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;

public final class ResourceManagerHelper {
	private static final Map<PackType, ResourceManagerHelper> HELPERS = new EnumMap<>(PackType.class);
	private final List<SimpleSynchronousResourceReloadListener> listeners = new ArrayList<>();

	public static ResourceManagerHelper get(PackType type) { return HELPERS.computeIfAbsent(type, key -> new ResourceManagerHelper()); }
	public void registerReloadListener(SimpleSynchronousResourceReloadListener listener) { listeners.add(listener); }

	/**
	 * What the game does on a data reload: hands the new resources to every listener.
	 */
	public void reload(ResourceManager resourceManager) { listeners.forEach(listener -> listener.onResourceManagerReload(resourceManager)); }
}
