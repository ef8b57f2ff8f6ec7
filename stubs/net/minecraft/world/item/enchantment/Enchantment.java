// Stand-in for Minecraft's Enchantment: the figures an enchanting table reads.
package net.minecraft.world.item.enchantment;

import java.util.Set;

import net.minecraft.core.HolderSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Enchantment {
	private final int weight;
	private final int maxLevel;
	private final int minCostBase;
	private final int minCostPerLevel;
	private final Set<Item> supportedItems;
	private final HolderSet<Enchantment> exclusiveSet;

	public Enchantment(int weight, int maxLevel, int minCostBase, int minCostPerLevel, Set<Item> supportedItems, HolderSet<Enchantment> exclusiveSet) {
		this.weight = weight;
		this.maxLevel = maxLevel;
		this.minCostBase = minCostBase;
		this.minCostPerLevel = minCostPerLevel;
		this.supportedItems = supportedItems;
		this.exclusiveSet = exclusiveSet;
	}

	public int getWeight() { return weight; }
	public int getMaxLevel() { return maxLevel; }
	public int getMinCost(int level) { return minCostBase + minCostPerLevel * (level - 1); }
	public boolean isSupportedItem(ItemStack stack) { return supportedItems.contains(stack.getItem()); }
	public HolderSet<Enchantment> exclusiveSet() { return exclusiveSet; }
}
