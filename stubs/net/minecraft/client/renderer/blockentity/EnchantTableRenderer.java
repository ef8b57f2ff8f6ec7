// Stand-in for Minecraft's EnchantTableRenderer.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.EnchantingTableBlockEntity;

/**
 * Renders nothing, unlike Minecraft's book renderer.
 */
public class EnchantTableRenderer implements BlockEntityRenderer<EnchantingTableBlockEntity> {
	public EnchantTableRenderer(BlockEntityRendererProvider.Context context) {}
}
