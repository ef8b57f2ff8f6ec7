// Stand-in for Minecraft's Screen: keeps its widgets, draws them and hands them clicks.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Each init clears the widgets and then rebuilds them. Widgets are drawn in the order they were
 * added, and a click stops at the first widget that accepts it.
 */
public abstract class Screen {
	protected final Component title;
	protected Minecraft minecraft;
	protected Font font;
	public int width, height;
	private final List<AbstractWidget> widgets = new ArrayList<>();

	protected Screen(Component title) { this.title = title; }
	protected void init() {}
	public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) { return false; }

	public final void init(Minecraft minecraft, int width, int height) {
		this.minecraft = minecraft; this.font = minecraft.font; this.width = width; this.height = height;
		widgets.clear();
		init();
	}

	protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
		widgets.add(widget);
		return widget;
	}

	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
		widgets.forEach(widget -> widget.extractRenderState(graphics, mouseX, mouseY, a));
	}

	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		return widgets.stream().anyMatch(widget -> widget.mouseClicked(event, doubleClick));
	}
}
