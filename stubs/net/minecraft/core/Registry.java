// Stand-in for Minecraft's Registry: ids to values, with their holders.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

/**
 * Keeps ids in registration order, and a repeated id throws. wrapAsHolder finds a holder by object
 * identity and gives null for a value that was never registered.
 */
public class Registry<T> {
	private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
	private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

	public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
		registry.add(id, value);
		return value;
	}

	public Holder.Reference<T> add(Identifier id, T value) {
		if (byId.containsKey(id)) {
			throw new IllegalStateException("Duplicate registration: " + id);
		}
		Holder.Reference<T> holder = new Holder.Reference<>(id, value);
		byId.put(id, holder);
		byValue.put(value, holder);
		return holder;
	}

	public Optional<Holder.Reference<T>> get(Identifier id) { return Optional.ofNullable(byId.get(id)); }
	public T getValue(Identifier id) { return get(id).map(Holder.Reference::value).orElse(null); }
	public Holder.Reference<T> wrapAsHolder(T value) { return byValue.get(value); }
	public Stream<Holder.Reference<T>> listElements() { return byId.values().stream(); }
}
