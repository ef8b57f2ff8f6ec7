// Stand-in for Minecraft's AbstractWidget: a box on the screen.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * A box on screen whose isMouseOver counts the left and top edges but not the right and bottom
 * ones.
 */
public abstract class AbstractWidget {
	private int x, y;
	protected int width, height;

	protected AbstractWidget(int x, int y, int width, int height) {
		this.x = x; this.y = y; this.width = width; this.height = height;
	}

	public int getX() { return x; }
	public int getY() { return y; }
	public void setX(int x) { this.x = x; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	public int getRight() { return x + width; }
	public int getBottom() { return y + height; }
	public boolean isMouseOver(double mx, double my) { return mx >= x && my >= y && mx < getRight() && my < getBottom(); }
	public abstract void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a);
	public abstract boolean mouseClicked(MouseButtonEvent event, boolean doubleClick);
	protected void updateWidgetNarration(NarrationElementOutput narration) {}
	protected void defaultButtonNarrationText(NarrationElementOutput narration) {}
}
