// Stand-in for Fabric API's ServerChunkEvents.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ServerChunkEvents {
	public static final Event<Load> CHUNK_LOAD = new Event<>(handlers -> (level, chunk, needsSave) -> handlers.forEach(handler -> handler.onChunkLoad(level, chunk, needsSave)));

	@FunctionalInterface
	public interface Load {
		void onChunkLoad(ServerLevel level, LevelChunk chunk, boolean needsSave);
	}
}
