// Stand-in for Minecraft's CandleBlock: one to four candles, lit or not.
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.Set;

import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CandleBlock extends Block {
	public static final Property<Boolean> LIT = new Property<>("lit");
	public static final Property<Integer> CANDLES = new Property<>("candles");

	public CandleBlock() { super(VoxelShape.box(7, 0, 7, 9, 6, 9), Set.of(), Map.of(LIT, false, CANDLES, 1)); }
}
