/*
 * Drives the client screen with simulated mouse clicks. It checks either what reaches the server
 * table or which button ids the client would send. open builds a sword table with shelves, opens
 * it and syncs it. click turns coordinates inside the image into window coordinates, and
 * recordClicks swaps the game mode so that button clicks land in sent instead of reaching the
 * server. tooltip collects the lines added through ItemTooltipCallback.
 */
package welbenor.matrixenchanting.client;

import static org.junit.jupiter.api.Assertions.*;
import static welbenor.matrixenchanting.block.entity.MatrixEnchantingTableBlockEntity.*;
import static welbenor.matrixenchanting.screen.MatrixEnchantingScreenHandler.encodeOperation;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.EnchantTableRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;

import welbenor.matrixenchanting.MatrixEnchanting;
import welbenor.matrixenchanting.client.screen.MatrixEnchantingScreen;
import welbenor.matrixenchanting.enchanting.EnchantmentMatrix;
import welbenor.matrixenchanting.example.ExampleHost.Table;

class MatrixEnchantingClientTest {
	private final Table table = new Table();
	private final List<Integer> sent = new ArrayList<>();
	private MatrixEnchantingScreen screen;

	// A sword (and lapis, if given) in a table ringed by shelves, open on the client.
	private void open(ItemStack lapis) {
		table.addBookshelves();
		table.serverTable().setItem(0, new ItemStack(Items.DIAMOND_SWORD));
		table.serverTable().setItem(1, lapis);
		screen = table.open();
		table.sync();
	}

	// x and y inside the 176 x 166 image, which the 427 x 240 window centres.
	private void click(int x, int y, int button) {
		// The top edge is (240 − 166) / 2 = 37, and the left edge comes from getLeftPos.
		screen.mouseClicked(new MouseButtonEvent(screen.getLeftPos() + x, 37 + y, button), false);
	}

	private void recordClicks() {
		// From here on, button clicks only record their encoded id, so the server table stays as
		// it was and later clicks are judged against the state before them.
		table.minecraft.gameMode = new MultiPlayerGameMode(table.serverPlayer) {
			@Override
			public void handleInventoryButtonClick(int containerId, int buttonId) {
				sent.add(buttonId);
			}
		};
	}

	private static String tooltip(ItemStack stack) {
		List<Component> lines = new ArrayList<>();
		ItemTooltipCallback.EVENT.invoker().getTooltip(stack, null, null, lines);
		return lines.stream().map(Component::getString).toList().toString();
	}

	@Test
	void clientStartRegistersScreenRendererAndPendingTooltip() {
		open(new ItemStack(Items.LAPIS_LAZULI));
		// The mod's block entity type is drawn with the vanilla enchanting table renderer.
		assertInstanceOf(EnchantTableRenderer.class, BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context())
				.get(MatrixEnchanting.MATRIX_ENCHANTER_BLOCK_ENTITY));
		// Before any piece exists the sword has no extra tooltip lines; after one add, the lines
		// show one pending piece with none placed.
		assertEquals("[]", tooltip(table.serverTable().getItem(0)));
		table.serverTable().onOperation(table.serverPlayer, OPER_ADD, 0, 0, 0);
		assertEquals("[gui.matrix_enchanting.enchanting.pending, gui.matrix_enchanting.enchanting.pending_total[1], "
				+ "gui.matrix_enchanting.enchanting.pending_placed[0]]", tooltip(table.serverTable().getItem(0)));
	}

	@Test
	void plusThenAListPieceThenTheGridPlacesAPiece() {
		open(new ItemStack(Items.LAPIS_LAZULI));
		// (111, 70) is the plus button; the sync lets the client see the new piece before (155,
		// 20) picks it from the list and (111, 36) places it on the grid.
		click(111, 70, 0);
		table.sync();
		click(155, 20, 0);
		click(111, 36, 0);
		assertEquals(1, table.serverTable().matrix.placedPieces.size());
	}

	@Test
	void gridClicksRemoveRotateMergeAndPlace() {
		open(ItemStack.EMPTY);
		EnchantmentMatrix matrix = table.serverTable().matrix;
		for (int id = 0; id < 2; id++) {
			matrix.pieces.put(id, new EnchantmentMatrix.Piece(Enchantments.SHARPNESS, 1, 0, new int[][]{{0, 0}}));
			matrix.benchedPieces.add(id);
		}
		// Piece 0 sits at cell (2, 2) and piece 1 stays benched. That is why (111, 36) hits piece
		// 0, and (91, 16) is cell (0, 0), ten pixels a cell: (111 − 91) / 10 = 2.
		table.serverTable().onOperation(table.serverPlayer, OPER_PLACE, 0, 2, 2);
		table.sync();
		recordClicks();

		click(111, 36, 0);
		click(155, 20, 0);
		// A right click rotates the held piece wherever the pointer is; picking it from the list
		// at (155, 20) sends nothing.
		click(0, 0, 1);
		click(111, 36, 0);
		click(91, 16, 0);
		assertEquals(List.of(encodeOperation(OPER_REMOVE, 0, 0, 0), encodeOperation(OPER_ROTATE, 1, 0, 0),
				encodeOperation(OPER_MERGE, 0, 1, 0), encodeOperation(OPER_PLACE, 1, 0, 0)), sent);
	}

	@Test
	void plusIsInactiveWithoutChargeOrLevelsUnlessCreative() {
		open(ItemStack.EMPTY);
		recordClicks();
		click(111, 70, 0);
		// Lapis brings charge but the player has zero levels, so the plus button still sends
		// nothing.
		table.serverTable().setItem(1, new ItemStack(Items.LAPIS_LAZULI));
		table.serverPlayer.experienceLevel = 0;
		table.sync();
		click(111, 70, 0);
		assertEquals(List.of(), sent);
		table.minecraft.player.getAbilities().instabuild = true;
		click(111, 70, 0);
		// List.of(OPER_ADD) matching shows that an add with zero arguments is sent as the bare
		// OPER_ADD id.
		assertEquals(List.of(OPER_ADD), sent);
	}
}
