package welbenor.matrixenchanting.client.screen;

import static welbenor.matrixenchanting.block.entity.MatrixEnchantingTableBlockEntity.*;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

import welbenor.matrixenchanting.MatrixEnchanting;
import welbenor.matrixenchanting.enchanting.EnchantmentMatrix;
import welbenor.matrixenchanting.screen.MatrixEnchantingScreenHandler;

public class MatrixEnchantingScreen extends AbstractContainerScreen<MatrixEnchantingScreenHandler> {
	public static final Identifier BACKGROUND = MatrixEnchanting.id("textures/gui/matrix_enchanting.png");

	// The grid's top-left corner inside the image, and the side of one grid cell, in px.
	private static final int GRID_X = 86;
	private static final int GRID_Y = 11;
	private static final int CELL = 10;

	private MatrixEnchantingPlusButton plusButton;
	private MatrixEnchantingPieceList pieceList;
	private EnchantmentMatrix matrix;
	private String shownPieces = "";
	private int selectedPiece = -1;
	private int hoveredListPiece = -1;

	public MatrixEnchantingScreen(MatrixEnchantingScreenHandler menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
	}

	@Override
	protected void init() {
		super.init();
		this.plusButton = addRenderableWidget(new MatrixEnchantingPlusButton(leftPos + GRID_X, topPos + GRID_Y + EnchantmentMatrix.MATRIX_HEIGHT * CELL + 3,
				button -> send(OPER_ADD, 0, 0, 0)));
		this.pieceList = addRenderableWidget(new MatrixEnchantingPieceList(this, 32, 64, topPos + GRID_Y, 18));
		// The new list is empty, so the next update fills it.
		this.matrix = null;
		this.shownPieces = "";
		updateState();
	}

	public Minecraft getClient() { return minecraft; }
	public int getLeftPos() { return leftPos; }
	public EnchantmentMatrix getDisplayedMatrix() { return matrix; }
	public EnchantmentMatrix.Piece getPiece(int id) { return matrix == null ? null : matrix.pieces.get(id); }
	public void setHoveredListPiece(int id) { this.hoveredListPiece = id; }
	public void setSelectedPiece(int id) { this.selectedPiece = id; }

	/**
	 * Runs before each frame and each click. The list is rebuilt when the menu gives another
	 * matrix or its pieces moved; a selected piece that left the bench is let go.
	 */
	private void updateState() {
		EnchantmentMatrix current = menu.getDisplayedMatrix();
		String pieces = current == null ? "" : current.benchedPieces + "" + current.placedPieces;
		if (current != matrix || !pieces.equals(shownPieces)) {
			this.matrix = current;
			this.shownPieces = pieces;
			if (current == null || !current.benchedPieces.contains(selectedPiece)) {
				this.selectedPiece = -1;
			}
			pieceList.refresh();
		}
		plusButton.active = canAddPiece();
	}

	// The checks the table makes on OPER_ADD, from what the client knows.
	private boolean canAddPiece() {
		Player player = minecraft.player;
		int power = menu.getBookshelfPower();
		return matrix != null && (menu.getDisplayedCharge() > 0 || player.getAbilities().instabuild)
				&& matrix.canGeneratePiece(menu.getInfluences(), power, menu.getEnchantability())
				&& matrix.validateXp(player, power);
	}

	private void send(int operation, int arg0, int arg1, int arg2) {
		minecraft.gameMode.handleInventoryButtonClick(menu.containerId, MatrixEnchantingScreenHandler.encodeOperation(operation, arg0, arg1, arg2));
	}

	private int cellX(double mouseX) { return (int) Math.floor((mouseX - leftPos - GRID_X) / CELL); }
	private int cellY(double mouseY) { return (int) Math.floor((mouseY - topPos - GRID_Y) / CELL); }

	private boolean onGrid(int x, int y) {
		return matrix != null && x >= 0 && y >= 0 && x < EnchantmentMatrix.MATRIX_WIDTH && y < EnchantmentMatrix.MATRIX_HEIGHT;
	}

	private int gridPieceAt(double mouseX, double mouseY) {
		int x = cellX(mouseX);
		int y = cellY(mouseY);
		return onGrid(x, y) ? matrix.getPieceAt(x, y) : -1;
	}

	/**
	 * The right button rotates the selected piece anywhere. A left click on the grid places the
	 * selected piece with its origin on that cell, or merges it into the placed piece there; with
	 * none selected, it takes the placed piece there back to the list.
	 */
	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		updateState();
		if (event.button() == 1 && selectedPiece >= 0) {
			send(OPER_ROTATE, selectedPiece, 0, 0);
			return true;
		}

		int x = cellX(event.x());
		int y = cellY(event.y());
		if (event.button() != 0 || !onGrid(x, y)) {
			return super.mouseClicked(event, doubleClick);
		}

		int placed = matrix.getPieceAt(x, y);
		if (selectedPiece >= 0 && placed >= 0) {
			send(OPER_MERGE, placed, selectedPiece, 0);
		} else if (selectedPiece >= 0) {
			send(OPER_PLACE, selectedPiece, x, y);
		} else if (placed >= 0) {
			send(OPER_REMOVE, placed, 0, 0);
		}
		return true;
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
		return (pieceList.contains(mouseX, mouseY) && pieceList.scrollByWheel(vertical)) || super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
		updateState();
		// The list reports its hovered entry while it is drawn.
		this.hoveredListPiece = -1;
		super.extractRenderState(graphics, mouseX, mouseY, a);

		EnchantmentMatrix.Piece held = getPiece(selectedPiece);
		if (held != null) {
			graphics.pose().pushMatrix();
			graphics.pose().translate(mouseX - CELL / 2, mouseY - CELL / 2);
			renderPiece(graphics, held, 0.7F, false);
			graphics.pose().popMatrix();
		}

		List<Component> tooltip = tooltip(mouseX, mouseY);
		if (!tooltip.isEmpty()) {
			graphics.setTooltipForNextFrame(font, tooltip, mouseX, mouseY);
		}
	}

	@Override
	protected void extractBackground(GuiGraphicsExtractor graphics, float a, int mouseX, int mouseY) {
		graphics.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);
		int gridX = leftPos + GRID_X;
		int gridY = topPos + GRID_Y;
		for (int x = 0; x < EnchantmentMatrix.MATRIX_WIDTH; x++) {
			for (int y = 0; y < EnchantmentMatrix.MATRIX_HEIGHT; y++) {
				graphics.fill(gridX + x * CELL, gridY + y * CELL, gridX + x * CELL + CELL - 1, gridY + y * CELL + CELL - 1, 0xFF2B2B2B);
			}
		}
		if (matrix == null) {
			return;
		}

		int hovered = gridPieceAt(mouseX, mouseY);
		for (int id : matrix.placedPieces) {
			EnchantmentMatrix.Piece piece = matrix.pieces.get(id);
			graphics.pose().pushMatrix();
			graphics.pose().translate(gridX + piece.x * CELL, gridY + piece.y * CELL);
			renderPiece(graphics, piece, 1.0F, id == hovered);
			graphics.pose().popMatrix();
		}
	}

	/**
	 * Draws the piece's blocks from the pose's origin, one cell each; alpha fades it and highlight
	 * lightens it.
	 */
	public void renderPiece(GuiGraphicsExtractor graphics, EnchantmentMatrix.Piece piece, float alpha, boolean highlight) {
		int rgb = highlight ? ((piece.color & 0xFEFEFE) >> 1) + 0x808080 : piece.color & 0xFFFFFF;
		int color = ((int) (alpha * 255.0F) << 24) | rgb;
		for (int[] block : piece.blocks) {
			graphics.fill(block[0] * CELL, block[1] * CELL, block[0] * CELL + CELL - 1, block[1] * CELL + CELL - 1, color);
		}
	}

	// Over the + button: what the next piece costs and what the table holds; over a piece: its
	// enchantment and level.
	private List<Component> tooltip(int mouseX, int mouseY) {
		if (plusButton.isHovered()) {
			return List.of(Component.translatable("gui.matrix_enchanting.add"), grayLine("price", matrix == null ? 0 : matrix.getNewPiecePrice()),
					grayLine("charge", menu.getDisplayedCharge()), grayLine("power", menu.getBookshelfPower()), grayLine("enchantability", menu.getEnchantability()));
		}

		EnchantmentMatrix.Piece piece = getPiece(hoveredListPiece >= 0 ? hoveredListPiece : gridPieceAt(mouseX, mouseY));
		// Vanilla's lang key for an enchantment, such as enchantment.minecraft.sharpness.
		return piece == null ? List.of() : List.of(Component.translatable("enchantment." + piece.enchant.getRegisteredName().replace(':', '.')), grayLine("level", piece.level));
	}

	private static Component grayLine(String key, int value) {
		return Component.translatable("gui.matrix_enchanting." + key, value).withStyle(ChatFormatting.GRAY);
	}
}
