// Stand-in for Minecraft's Player: inventory, open menu, XP levels, abilities and stats.
package net.minecraft.world.entity.player;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

public class Player extends Entity {
	public final Map<Identifier, Integer> stats = new HashMap<>();
	public AbstractContainerMenu containerMenu;
	public int experienceLevel;
	private final Inventory inventory = new Inventory(this);
	private final Abilities abilities = new Abilities();

	public Player(Level level) { super(level); }
	public Inventory getInventory() { return inventory; }
	public Abilities getAbilities() { return abilities; }
	/**
	 * Clamps at zero as Minecraft's does, but resets no experience progress and plays no level-up
	 * sound.
	 */
	public void giveExperienceLevels(int levels) { experienceLevel = Math.max(0, experienceLevel + levels); }
	public void awardStat(Identifier stat) { stats.merge(stat, 1, Integer::sum); }
}
