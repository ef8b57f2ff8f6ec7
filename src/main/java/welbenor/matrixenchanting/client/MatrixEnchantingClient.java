/*
 * Wires the Matrix Enchanting client side at startup by linking the menu type to its screen,
 * giving the table's block entity a renderer and adding a tooltip to items with a pending matrix.
 * Screen and renderer registration call static registry methods reflectively, and any reflection
 * failure is rethrown as a RuntimeException that stops initialization.
 */
package welbenor.matrixenchanting.client;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.EnchantTableRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntityType;

import welbenor.matrixenchanting.MatrixEnchanting;
import welbenor.matrixenchanting.block.entity.MatrixEnchantingTableBlockEntity;
import welbenor.matrixenchanting.client.screen.MatrixEnchantingScreen;
import welbenor.matrixenchanting.enchanting.EnchantmentMatrix;
import welbenor.matrixenchanting.screen.MatrixEnchantingScreenHandler;

public class MatrixEnchantingClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		registerScreen();
		registerBlockEntityRenderer();
		registerPendingEnchantTooltip();
	}

	private static void registerScreen() {
		try {
			Class<?> constructorType = Class.forName("net.minecraft.client.gui.screens.MenuScreens$ScreenConstructor");
			// The proxy stands in for the screen-constructor interface, so every interface call,
			// including Object methods such as toString, hashCode and equals, arrives here by
			// method name and is answered case by case.
			Object constructor = Proxy.newProxyInstance(
					MatrixEnchantingClient.class.getClassLoader(),
					new Class<?>[]{constructorType},
					(proxy, method, args) -> {
						return switch (method.getName()) {
							case "create" -> new MatrixEnchantingScreen((MatrixEnchantingScreenHandler) args[0], (Inventory) args[1], (Component) args[2]);
							// The packet path builds the menu itself from the container id and the
							// player's inventory, installs it as the player's open container, then
							// opens the screen; it returns null because the caller expects no
							// value.
							case "fromPacket" -> {
								Component title = (Component) args[0];
								MenuType<MatrixEnchantingScreenHandler> menuType = (MenuType<MatrixEnchantingScreenHandler>) args[1];
								Minecraft minecraft = (Minecraft) args[2];
								int containerId = (Integer) args[3];

								if (minecraft.player == null) {
									throw new IllegalStateException("Client player was null while opening Matrix Enchanting screen");
								}

								MatrixEnchantingScreenHandler menu = menuType.create(containerId, minecraft.player.getInventory());
								minecraft.player.containerMenu = menu;
								minecraft.setScreen(new MatrixEnchantingScreen(menu, minecraft.player.getInventory(), title));
								yield null;
							}
							case "toString" -> "MatrixEnchantingScreenConstructor";
							case "hashCode" -> System.identityHashCode(proxy);
							case "equals" -> proxy == args[0];
							// Any other interface method fails loudly rather than silently
							// returning null.
							default -> throw new UnsupportedOperationException("Unsupported ScreenConstructor method: " + method.getName());
						};
					}
			);

			// getDeclaredMethod plus setAccessible lets the call go through even when register is
			// not public, and invoking on null targets it as a static method.
			Method register = MenuScreens.class.getDeclaredMethod("register", MenuType.class, constructorType);
			register.setAccessible(true);
			register.invoke(null, MatrixEnchanting.MATRIX_ENCHANTING_MENU, constructor);
		} catch (ReflectiveOperationException exception) {
			throw new RuntimeException("Failed to register Matrix Enchanting screen", exception);
		}
	}

	private static void registerBlockEntityRenderer() {
		try {
			Method register = BlockEntityRenderers.class.getDeclaredMethod("register", BlockEntityType.class, BlockEntityRendererProvider.class);
			register.setAccessible(true);
			// The vanilla enchanting table renderer is reused for this block entity; the cast
			// gives the constructor reference a functional type, since invoke only takes Object
			// arguments.
			register.invoke(
					null,
					MatrixEnchanting.MATRIX_ENCHANTER_BLOCK_ENTITY,
					(BlockEntityRendererProvider) EnchantTableRenderer::new
			);
		} catch (ReflectiveOperationException exception) {
			throw new RuntimeException("Failed to register Matrix Enchanting block entity renderer", exception);
		}
	}

	private static void registerPendingEnchantTooltip() {
		// Stacks without a stored matrix get no extra lines; with one, the aqua pending line
		// always shows, and the gray total and placed counts follow only when the summary reports
		// at least one piece.
		ItemTooltipCallback.EVENT.register((stack, context, flag, lines) -> {
			if (!MatrixEnchantingTableBlockEntity.hasStoredMatrix(stack)) {
				return;
			}

			lines.add(Component.translatable("gui.matrix_enchanting.enchanting.pending").withStyle(ChatFormatting.AQUA));

			EnchantmentMatrix.StoredMatrixSummary summary = EnchantmentMatrix.readStoredSummary(
					MatrixEnchantingTableBlockEntity.getStoredMatrixTag(stack)
			);

			if (summary.totalPieces() > 0) {
				lines.add(Component.translatable("gui.matrix_enchanting.enchanting.pending_total", summary.totalPieces()).withStyle(ChatFormatting.GRAY));
				lines.add(Component.translatable("gui.matrix_enchanting.enchanting.pending_placed", summary.placedPieces()).withStyle(ChatFormatting.GRAY));
			}
		});
	}
}
