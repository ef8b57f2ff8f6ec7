// Stand-in for Minecraft's Enchantments: a handful of vanilla enchantments with the game's figures.
package net.minecraft.world.item.enchantment;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class Enchantments {
	/**
	 * Enchantments sit in one static registry here, while Minecraft loads them from data packs
	 * into the server's registries.
	 */
	public static final Registry<Enchantment> REGISTRY = new Registry<>();
	/**
	 * Each set names only items defined in Items, so sharpness here supports just the diamond
	 * sword, where Minecraft's covers more weapons.
	 */
	private static final Set<Item> SWORDS = Set.of(Items.DIAMOND_SWORD);
	private static final Set<Item> PICKAXES = Set.of(Items.IRON_PICKAXE);
	private static final Set<Item> DURABLE = Set.of(Items.DIAMOND_SWORD, Items.IRON_PICKAXE);
	private static final TagKey<Enchantment> NONE = null;

	public static final Holder.Reference<Enchantment> SHARPNESS = register("sharpness", new Enchantment(10, 5, 1, 11, SWORDS, new HolderSet<>(EnchantmentTags.DAMAGE_EXCLUSIVE)), EnchantmentTags.DAMAGE_EXCLUSIVE, EnchantmentTags.IN_ENCHANTING_TABLE);
	public static final Holder.Reference<Enchantment> SMITE = register("smite", new Enchantment(5, 5, 5, 8, SWORDS, new HolderSet<>(EnchantmentTags.DAMAGE_EXCLUSIVE)), EnchantmentTags.DAMAGE_EXCLUSIVE, EnchantmentTags.IN_ENCHANTING_TABLE);
	public static final Holder.Reference<Enchantment> EFFICIENCY = register("efficiency", new Enchantment(10, 5, 1, 10, PICKAXES, new HolderSet<>(NONE)), EnchantmentTags.IN_ENCHANTING_TABLE);
	public static final Holder.Reference<Enchantment> FORTUNE = register("fortune", new Enchantment(2, 3, 15, 9, PICKAXES, new HolderSet<>(EnchantmentTags.MINING_EXCLUSIVE)), EnchantmentTags.MINING_EXCLUSIVE, EnchantmentTags.IN_ENCHANTING_TABLE);
	public static final Holder.Reference<Enchantment> SILK_TOUCH = register("silk_touch", new Enchantment(1, 1, 15, 0, PICKAXES, new HolderSet<>(EnchantmentTags.MINING_EXCLUSIVE)), EnchantmentTags.MINING_EXCLUSIVE, EnchantmentTags.IN_ENCHANTING_TABLE);
	public static final Holder.Reference<Enchantment> UNBREAKING = register("unbreaking", new Enchantment(5, 3, 5, 8, DURABLE, new HolderSet<>(NONE)), EnchantmentTags.IN_ENCHANTING_TABLE);
	public static final Holder.Reference<Enchantment> MENDING = register("mending", new Enchantment(2, 1, 25, 25, DURABLE, new HolderSet<>(NONE)), EnchantmentTags.TREASURE);

	@SafeVarargs
	private static Holder.Reference<Enchantment> register(String name, Enchantment enchantment, TagKey<Enchantment>... tags) {
		Holder.Reference<Enchantment> holder = REGISTRY.add(Identifier.withDefaultNamespace(name), enchantment);
		for (TagKey<Enchantment> tag : tags) {
			holder.addTag(tag);
		}
		return holder;
	}
}
