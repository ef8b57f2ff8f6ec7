// Stand-in for Fabric API's ExtendedMenuType: a menu type whose client menu is built from sent data.
package net.fabricmc.fabric.api.menu.v1;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class ExtendedMenuType<T extends AbstractContainerMenu, D> extends MenuType<T> {
	private final ExtendedFactory<T, D> factory;

	/**
	 * This stub ignores the codec and passes opening data on as a plain object; Fabric's type
	 * keeps the codec to encode that data for the client.
	 */
	public ExtendedMenuType(ExtendedFactory<T, D> factory, StreamCodec<?, D> codec) {
		super((containerId, inventory) -> {
			throw new UnsupportedOperationException("An extended menu is built with its opening data");
		});
		this.factory = factory;
	}

	public T create(int containerId, Inventory inventory, D data) { return factory.create(containerId, inventory, data); }

	@FunctionalInterface
	public interface ExtendedFactory<T extends AbstractContainerMenu, D> {
		T create(int containerId, Inventory inventory, D data);
	}
}
