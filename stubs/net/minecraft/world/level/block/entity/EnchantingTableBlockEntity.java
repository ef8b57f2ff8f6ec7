// Stand-in for Minecraft's EnchantingTableBlockEntity: the vanilla table's book and custom name.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class EnchantingTableBlockEntity extends BlockEntity {
	public int time;
	private Component name;

	public EnchantingTableBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.ENCHANTING_TABLE, pos, state); }
	/**
	 * Only counts ticks; Minecraft also animates the book's pages and turning.
	 */
	public static void bookAnimationTick(Level level, BlockPos pos, BlockState state, EnchantingTableBlockEntity blockEntity) { blockEntity.time++; }
	public Component getCustomName() { return name; }
	public void setCustomName(Component name) { this.name = name; }
	public Component getName() { return name != null ? name : Component.translatable("container.enchant"); }
}
