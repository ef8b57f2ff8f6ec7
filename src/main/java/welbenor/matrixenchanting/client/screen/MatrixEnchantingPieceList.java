/*
 * Shows the displayed matrix's benched pieces as a scrolling, selectable list placed beside the
 * screen. The list reads the matrix and piece lookups from the parent screen on each refresh and
 * reports back to it: hovered rows set the parent's hovered piece while drawing, and clicked rows
 * set its selected piece.
 */
package welbenor.matrixenchanting.client.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import welbenor.matrixenchanting.enchanting.EnchantmentMatrix;

public class MatrixEnchantingPieceList extends ObjectSelectionList<MatrixEnchantingPieceList.PieceEntry> {

	private final MatrixEnchantingScreen parent;
	private final int listWidth;

	public MatrixEnchantingPieceList(MatrixEnchantingScreen parent, int width, int height, int top, int itemHeight) {
		super(parent.getClient(), width, height, top, itemHeight);
		this.parent = parent;
		this.listWidth = width;
		// The list sits at a fixed 139-pixel offset from the screen's left edge, matching the
		// parent's layout.
		this.setX(parent.getLeftPos() + 139);
	}

	@Override
	protected int scrollBarX() {
		// The scroll bar sits 5 pixels in from the list's right edge.
		return this.getX() + this.listWidth - 5;
	}

	@Override
	public int getRowWidth() {
		return this.listWidth;
	}

	@Override
	protected void extractListBackground(GuiGraphicsExtractor graphics) {
		// The fill reaches one pixel past the widget's right edge.
		graphics.fill(this.getX(), this.getY(), this.getX() + this.getWidth() + 1, this.getY() + this.getHeight(), -13948117);
	}

	public boolean contains(double x, double y) {
		// Bounds are inclusive at the left and top and exclusive at the right and bottom.
		return x >= this.getX() && x < this.getRight() && y >= this.getY() && y < this.getBottom();
	}

	/**
	 * Returns false when there is nothing to scroll, so the caller can pass the wheel on;
	 * otherwise each wheel unit moves 12 pixels, with positive amounts moving toward the top (1.0
	 * subtracts 12 from the scroll amount).
	 */
	public boolean scrollByWheel(double verticalAmount) {
		if (this.maxScrollAmount() <= 0) {
			return false;
		}

		this.setScrollAmount(this.scrollAmount() - verticalAmount * 12.0D);
		return true;
	}

	public void refresh() {
		// The scroll position is kept across clearing and rebuilding so a refresh does not jump
		// the view.
		double scroll = this.scrollAmount();

		this.clearEntries();

		EnchantmentMatrix matrix = parent.getDisplayedMatrix();
		if (matrix == null) {
			this.setScrollAmount(0.0D);
			return;
		}

		// Rows follow the bench order, and ids the parent cannot resolve to a piece are skipped.
		for (int id : matrix.benchedPieces) {
			EnchantmentMatrix.Piece piece = parent.getPiece(id);

			if (piece != null) {
				this.addEntry(new PieceEntry(id, piece));
			}
		}

		this.setScrollAmount(scroll);
	}

	protected class PieceEntry extends ObjectSelectionList.Entry<PieceEntry> {
		private final int pieceId;
		private final EnchantmentMatrix.Piece piece;

		protected PieceEntry(int id, EnchantmentMatrix.Piece piece) {
			this.pieceId = id;
			this.piece = piece;
		}

		@Override
		public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float a) {
			// Hover is reported from drawing, so the parent's hovered piece only updates while
			// this row is drawn under the mouse.
			if (hovered) {
				parent.setHoveredListPiece(pieceId);
			}

			graphics.pose().pushMatrix();
			// After moving to the row center and halving the scale, shifting back 8 units, or 4
			// screen pixels, centers content drawn in a 16-unit square from the origin; push and
			// pop keep this transform from affecting other rows.
			graphics.pose().translate(getContentXMiddle(), getContentYMiddle());
			graphics.pose().scale(0.5F, 0.5F);
			graphics.pose().translate(-8.0F, -8.0F);
			parent.renderPiece(graphics, piece, 1.0F, false);
			graphics.pose().popMatrix();
		}

		@Override
		public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
			// The click is consumed whatever the button, updating the parent's selection and this
			// list's highlighted row together.
			parent.setSelectedPiece(this.pieceId);
			MatrixEnchantingPieceList.this.setSelected(this);
			return true;
		}

		@Override
		public Component getNarration() {
			return Component.empty();
		}
	}
}
