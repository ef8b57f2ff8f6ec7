/*
 * Draws a fixed 50 by 12 button from the screen's background texture, picking the row by state:
 * row 177 normally, 189 when inactive, 201 when hovered.
 */
package welbenor.matrixenchanting.client.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;

public class MatrixEnchantingPlusButton extends Button {

	public MatrixEnchantingPlusButton(int x, int y, OnPress onPress) {
		super(x, y, 50, 12, Component.empty(), onPress, DEFAULT_NARRATION);
	}

	@Override
	protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
		int u = 0;
		int v = 177;

		// disabled
		if (!this.active) {
			v += 12;
		}
		// hover
		else if (this.isHovered()) {
			v += 24;
		}

		graphics.blit(RenderPipelines.GUI_TEXTURED, MatrixEnchantingScreen.BACKGROUND, this.getX(), this.getY(), u, v, this.width, this.height, 256, 256);
	}

	@Override
	public void updateWidgetNarration(NarrationElementOutput narration) {
		this.defaultButtonNarrationText(narration);
	}
}
