// Stand-in for Minecraft's Items.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.enchantment.Enchantable;

/**
 * Items here hold only a stack size and, on some, enchantability, while Minecraft's items also
 * default to an empty enchantment list among other components.
 */
public final class Items {
	public static final Item BOOK = register("book", new Item(64, Map.of(DataComponents.ENCHANTABLE, new Enchantable(1))));
	public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item(1, Map.of()));
	public static final Item LAPIS_LAZULI = register("lapis_lazuli", new Item(64, Map.of()));
	public static final Item DIAMOND_SWORD = register("diamond_sword", new Item(1, Map.of(DataComponents.ENCHANTABLE, new Enchantable(10))));
	public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item(1, Map.of(DataComponents.ENCHANTABLE, new Enchantable(14))));

	private static Item register(String name, Item item) { return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), item); }
}
