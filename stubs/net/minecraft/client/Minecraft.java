// Stand-in for Minecraft's Minecraft: the client's player, connection, level and screen.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Holds client state; setScreen initialises screens at a fixed 427 by 240, unlike Minecraft, which
 * uses the scaled window size.
 */
public class Minecraft {
	public Player player;
	public MultiPlayerGameMode gameMode;
	public Level level;
	public Screen screen;
	public final Font font = new Font();

	public void setScreen(Screen screen) {
		this.screen = screen;
		if (screen != null) screen.init(this, 427, 240);
	}
}
