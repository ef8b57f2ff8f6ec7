// Stand-in for Minecraft's ObjectSelectionList: a scrolled column of entries, one row each.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A column of fixed-height rows moved by the scroll offset. Only rows that overlap the list are
 * drawn, and a click goes to the row under the pointer.
 */
public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
	private final List<E> entries = new ArrayList<>();
	private final int itemHeight;
	private double scroll;

	public ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
		super(0, y, width, height);
		this.itemHeight = itemHeight;
	}

	public int getRowWidth() { return width; }
	protected int scrollBarX() { return getRight() - 6; }
	protected void extractListBackground(GuiGraphicsExtractor graphics) {}
	public double scrollAmount() { return scroll; }
	public int maxScrollAmount() { return Math.max(0, entries.size() * itemHeight - height); }
	public void setScrollAmount(double amount) { scroll = Math.max(0, Math.min(amount, maxScrollAmount())); }
	protected void clearEntries() { entries.clear(); }
	protected void addEntry(E entry) { entries.add(entry); }
	/**
	 * Does nothing in this stub, unlike Minecraft, which records the entry as selected.
	 */
	public void setSelected(E entry) {}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
		extractListBackground(graphics);
		for (int i = 0; i < entries.size(); i++) {
			int top = getY() + i * itemHeight - (int) scroll;
			if (top + itemHeight > getY() && top < getBottom()) {
				E entry = entries.get(i);
				entry.midX = getX() + getRowWidth() / 2;
				entry.midY = top + itemHeight / 2;
				entry.extractContent(graphics, mouseX, mouseY, isMouseOver(mouseX, mouseY) && mouseY >= top && mouseY < top + itemHeight, a);
			}
		}
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		int row = (int) Math.floor((event.y() - getY() + scroll) / itemHeight);
		return isMouseOver(event.x(), event.y()) && row < entries.size() && entries.get(row).mouseClicked(event, doubleClick);
	}

	public abstract static class Entry<E extends Entry<E>> {
		int midX, midY;

		public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float a);
		public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) { return false; }
		public abstract Component getNarration();
		public int getContentXMiddle() { return midX; }
		public int getContentYMiddle() { return midY; }
	}
}
