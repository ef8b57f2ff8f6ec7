// Stand-in for Minecraft's GuiGraphicsExtractor: draws nothing, keeps only the pose.
package net.minecraft.client.gui;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import org.joml.Matrix3x2fStack;

/**
 * Every drawing call is empty in this stub, unlike Minecraft, which draws; only the pose stack
 * keeps state.
 */
public class GuiGraphicsExtractor {
	private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

	public Matrix3x2fStack pose() { return pose; }
	public void fill(int x0, int y0, int x1, int y1, int color) {}
	public void blit(Object pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {}
	public void text(Font font, Component text, int x, int y, int color) {}
	public void setTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {}
}
