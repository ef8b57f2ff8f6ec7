package welbenor.matrixenchanting;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import welbenor.matrixenchanting.block.entity.MatrixEnchantingTableBlockEntity;
import welbenor.matrixenchanting.screen.MatrixEnchantingScreenHandler;
import welbenor.matrixenchanting.util.MatrixEnchantingInfluences;
import welbenor.matrixenchanting.world.MatrixEnchantingChunkUpgrader;

public class MatrixEnchanting implements ModInitializer {
	public static final String MOD_ID = "matrix-enchanting";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	/**
	 * Slot indices run from 0 to 2. CONTAINER_SIZE must stay one more than the highest index.
	 */
	public static final int INPUT_SLOT = 0;
	public static final int LAPIS_SLOT = 1;
	public static final int OUTPUT_SLOT = 2;
	public static final int CONTAINER_SIZE = 3;

	/**
	 * Key under which an item's matrix is stored in the stack's custom data.
	 */
	public static final String STACK_MATRIX_KEY = "matrix_enchanting";

	//#region Config Values
	//todo: config values.

	public static final int MAX_BOOKSHELVES = 15;

	/**
	 * The denominator that converts a piece's power level into a price.
	 */
	public static final int PIECE_PRICE_SCALE = 9;

	/**
	 * Enchantability assumed for books.
	 */
	public static final int BOOK_ENCHANTABILITY = 12;

	/**
	 * Base number of enchantment pieces.
	 */
	public static final int BASE_MAX_PIECE_COUNT = 3;

	/**
	 * Base number of enchantment pieces when enchanting a book.
	 */
	public static final int BASE_MAX_PIECE_COUNT_BOOK = 1;

	/**
	 * Number of enchantment pieces required for a normal enchantment to be possible.
	 */
	public static final int MIN_LEVEL_CUTOFF = 8;

	/**
	 * Number of pieces one lapis lazuli charges the block with.
	 */
	public static final int CHARGE_PER_LAPIS = 4;

	/**
	 * Required multiplier of piece price that must be met by the output enchantment.
	 */
	public static final double MIN_LEVEL_SCALE_FACTOR = 1.2;

	/**
	 * Alternative multiplier when enchanting a book.
	 */
	public static final double MIN_LEVEL_SCALE_FACTOR_BOOK = 2.0;

	public static final double DUPE_MULTIPLIER = 1.4;

	// will probably make incompatible mutually exclusive instead
	public static final double INCOMPATIBLE_MULTIPLIER = 0.0;

	public static final boolean ALLOW_BOOKS = true;

	public static final boolean ALLOW_TREASURES = false;

	//todo: mixin TooltipLines to add notice this enchantment is only from the enchantment matrix

	//todo: actually report this enchantment in the enum?
	//todo: eventually make this an option in the input slot?
	public static final boolean ALLOW_UNDISCOVERABLE_ENCHANTMENTS = false;

	public static final boolean NORMALIZE_RARITY = true;

	/**
	 * Allow water between this enchanter and its bookshelves.
	 */
	public static final boolean ALLOW_UNDERWATER_ENCHANTING = true;

	/**
	 * Allow short blocks between this enchanter and its bookshelves.
	 */
	public static final boolean ALLOW_SHORT_BLOCK_ENCHANTING = true;

	public static final boolean SOUL_CANDLES_INVERT = true;

	//#region Influencing Configs
	/**
	 * If true, getEnchantWeight for enchantments the enchanter is trying to influence will be changed.
	 */
	public static final boolean ALLOW_INFLUENCING = true;

	/**
	 * Max number of stacks of influence that an enchanter can get.
	 */
	public static final int INFLUENCE_MAX = 4;


	/**
	 * Base strength of a single stack of influence.
	 */
	public static final double INFLUENCE_POWER = 0.125;
	//#endregion

	//#endregion

	public static final BlockEntityType<MatrixEnchantingTableBlockEntity> MATRIX_ENCHANTER_BLOCK_ENTITY = Registry.register(
			BuiltInRegistries.BLOCK_ENTITY_TYPE,
			id("matrix_enchanting"),
			createBlockEntityType(MatrixEnchantingTableBlockEntity::new, Blocks.ENCHANTING_TABLE)
	);

	/**
	 * This goes into a different registry from the block entity type, so reusing the path
	 * "matrix_enchanting" does not collide. Opening the menu sends the table's BlockPos using
	 * BlockPos.STREAM_CODEC.
	 */
	public static final MenuType<MatrixEnchantingScreenHandler> MATRIX_ENCHANTING_MENU = Registry.register(
			BuiltInRegistries.MENU,
			id("matrix_enchanting"),
			new ExtendedMenuType<>(MatrixEnchantingScreenHandler::new, BlockPos.STREAM_CODEC)
	);

	@Override
	public void onInitialize() {
		MatrixEnchantingChunkUpgrader.register();
		MatrixEnchantingInfluences.registerReloadListeners();
	}

	/**
	 * Example: id("matrix_enchanting") gives matrix-enchanting:matrix_enchanting.
	 */
	public static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath(MOD_ID, path);
	}

	/**
	 * Same (pos, state) shape as the supplier interface, so a constructor reference can be passed
	 * without naming that interface in code.
	 */
	@FunctionalInterface
	private interface BlockEntityFactory<T extends BlockEntity> {
		T create(BlockPos pos, BlockState state);
	}

	/**
	 * Builds the type by reflection: the nested supplier interface is looked up by its binary name
	 * and implemented with a proxy. Any reflective failure becomes a RuntimeException while this
	 * class is initialising, because a static field calls this.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends BlockEntity> BlockEntityType<T> createBlockEntityType(BlockEntityFactory<T> factory, Block... blocks) {
		try {
			Class<?> supplierType = Class.forName("net.minecraft.world.level.block.entity.BlockEntityType$BlockEntitySupplier");
			// The handler ignores which method was invoked and reads args as (pos, state), so the
			// proxy only works when called through the supplier's create method.
			Object supplier = Proxy.newProxyInstance(
					MatrixEnchanting.class.getClassLoader(),
					new Class[]{supplierType},
					(proxy, method, args) -> factory.create((BlockPos) args[0], (BlockState) args[1])
			);

			Constructor<BlockEntityType> constructor = BlockEntityType.class.getDeclaredConstructor(supplierType, Set.class);
			// Allows the call even if the constructor is not public.
			constructor.setAccessible(true);
			// Set.of throws on a duplicate or null block.
			return (BlockEntityType<T>) constructor.newInstance(supplier, Set.of(blocks));
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Failed to construct BlockEntityType", e);
		}
	}
}
