// Stand-in for Minecraft's Button: calls its OnPress when clicked while active.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * This stub ignores the message and narration arguments, unlike Minecraft's Button, which keeps
 * them; a click runs onPress only while active and over the box.
 */
public abstract class Button extends AbstractWidget {
	protected static final Object DEFAULT_NARRATION = null;
	public boolean active = true;
	private boolean hovered;
	private final OnPress onPress;

	protected Button(int x, int y, int width, int height, Component message, OnPress onPress, Object narration) {
		super(x, y, width, height);
		this.onPress = onPress;
	}

	public boolean isHovered() { return hovered; }
	protected abstract void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a);

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
		hovered = isMouseOver(mouseX, mouseY);
		extractContents(graphics, mouseX, mouseY, a);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		if (!active || !isMouseOver(event.x(), event.y())) return false;
		onPress.onPress(this);
		return true;
	}

	public interface OnPress { void onPress(Button button); }
}
