// Stand-in for Minecraft's Item: a stack size and default data components.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.core.component.DataComponentType;

public class Item {
	final int maxStackSize;
	final Map<DataComponentType<?>, Object> components;

	public Item(int maxStackSize, Map<DataComponentType<?>, Object> components) {
		this.maxStackSize = maxStackSize;
		this.components = components;
	}

	public interface TooltipContext {
	}
}
