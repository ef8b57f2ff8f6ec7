// Stand-in for Minecraft's ServerPlayer: opens menus; what it would send to the client is kept.
package net.minecraft.server.level;

import java.util.OptionalInt;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
	/**
	 * The data Fabric API sends with an extended menu, for the client to build its menu from.
	 */
	public Object sentScreenOpeningData;
	private int containerCounter;

	public ServerPlayer(ServerLevel level) { super(level); }

	public OptionalInt openMenu(MenuProvider provider) {
		containerCounter = containerCounter % 100 + 1;
		containerMenu = provider.createMenu(containerCounter, getInventory(), this);
		sentScreenOpeningData = provider instanceof ExtendedMenuProvider<?> extended ? extended.getScreenOpeningData(this) : null;
		return OptionalInt.of(containerCounter);
	}
}
