/*
 * Runs the mod the way the game would and then drives one enchanting session. startMod reads
 * fabric.mod.json from the class path and registers a HEAD hook for each @Inject whose first @At
 * is HEAD in the listed mixin configs. It then runs the main initializers, then the client ones,
 * and reloads server data from the data folder on the class path; the started flag makes later
 * calls return at once. Table builds paired server and client levels on top of that. main takes
 * one Table through a chunk load, shelf and candle setup, screen clicks and taking items out,
 * printing each result.
 */
package welbenor.matrixenchanting.example;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.impl.launch.HeadInjections;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.EnchantingTableBlock;
import net.minecraft.world.level.block.entity.EnchantingTableBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.BlockHitResult;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;

import welbenor.matrixenchanting.MatrixEnchanting;
import welbenor.matrixenchanting.block.entity.MatrixEnchantingTableBlockEntity;
import welbenor.matrixenchanting.client.screen.MatrixEnchantingScreen;
import welbenor.matrixenchanting.screen.MatrixEnchantingScreenHandler;

/**
 * Plays the host's part with the stand-ins: Fabric Loader applies the mixin config and calls the
 * entrypoints that fabric.mod.json names, the game reloads data, loads chunks, ticks levels, and
 * passes menus and block entity data to the client. main walks one player through an enchanting.
 */
public final class ExampleHost {
	/**
	 * Set by the first startMod call under the class lock, so the config reading, hooks and data
	 * reload happen once per JVM however many Tables are built.
	 */
	private static boolean started;

	private ExampleHost() {
	}

	public static synchronized void startMod() {
		if (started) {
			return;
		}
		started = true;
		try {
			// fabric.mod.json must be a JSON object with a "mixins" array and an "entrypoints"
			// object holding "main" and "client" arrays; a missing key makes strings or
			// getAsJsonObject throw.
			JsonObject mod = readJson("fabric.mod.json");
			// Hooks are registered before any initializer is constructed, so a target method
			// called during initialization already runs its HEAD handler.
			for (String config : strings(mod.get("mixins"))) {
				applyMixins(readJson(config));
			}
			JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
			for (String main : strings(entrypoints.get("main"))) {
				((ModInitializer) Class.forName(main).getConstructor().newInstance()).onInitialize();
			}
			// Client initializers run after every main one, each in the order the file lists them.
			for (String client : strings(entrypoints.get("client"))) {
				((ClientModInitializer) Class.forName(client).getConstructor().newInstance()).onInitializeClient();
			}
			// The data folder is found through the class loader and turned into a file-system
			// Path, which dataPack walks on each lookup.
			Path data = Path.of(ExampleHost.class.getClassLoader().getResource("data").toURI());
			ResourceManagerHelper.get(PackType.SERVER_DATA).reload(dataPack(data));
		} catch (ReflectiveOperationException | IOException | URISyntaxException e) {
			// Reflection, reading and URI failures surface as one unchecked exception; started is
			// already true, so a later call does not retry.
			throw new IllegalStateException("Failed to start the mod", e);
		}
	}

	// What Mixin does for each @Inject at HEAD: the target method calls it first, with its own
	// arguments and a callback. @Mixin is not kept at run time, so its class file names the target.
	private static void applyMixins(JsonObject config) throws ReflectiveOperationException, IOException {
		for (String name : strings(config.get("mixins"))) {
			// Mixin class names in a config are relative to its "package" string.
			Class<?> mixin = Class.forName(config.get("package").getAsString() + "." + name);
			ClassNode node = new ClassNode();
			try (InputStream in = mixin.getClassLoader().getResourceAsStream(mixin.getName().replace('.', '/') + ".class")) {
				// SKIP_CODE reads only the class structure and annotations, which is all the
				// target lookup needs.
				new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
			}
			// @Mixin is class-retained, so it is found among the invisible annotations by its
			// descriptor; orElseThrow fails for a listed class without it.
			AnnotationNode annotation = node.invisibleAnnotations.stream().filter(a -> a.desc.equals(Type.getDescriptor(Mixin.class))).findFirst().orElseThrow();
			// ASM stores annotation attributes as alternating names and values, so index 1 is the
			// first attribute's value; when that list starts with a class Type, its name becomes
			// the hook target, otherwise the target is an empty string.
			String target = ((List<?>) annotation.values.get(1)).get(0) instanceof Type type ? type.getClassName() : "";
			// One instance serves every handler of this mixin class, so any fields it has are
			// shared between them.
			Object instance = mixin.getConstructor().newInstance();
			for (Method method : mixin.getDeclaredMethods()) {
				Inject inject = method.getAnnotation(Inject.class);
				// Only the first @At of each @Inject is read; methods without @Inject or not at
				// HEAD get no hook.
				if (inject == null || !inject.at()[0].value().equals("HEAD")) {
					continue;
				}
				// Access is opened once here so the hook can invoke private handlers.
				method.setAccessible(true);
				// Each name in the method array gets its own hook on the same handler.
				for (String targetMethod : inject.method()) {
					HeadInjections.register(target, targetMethod, (args, callback) -> {
						// The handler's parameters are the target's arguments followed by the
						// callback, so a target called with (a, b) invokes the handler with (a, b,
						// callback).
						Object[] withCallback = Arrays.copyOf(args, args.length + 1);
						withCallback[args.length] = callback;
						method.invoke(instance, withCallback);
					});
				}
			}
		}
	}

	// A data pack over a folder laid out as namespace/path.
	public static ResourceManager dataPack(Path root) {
		// Each lookup walks the whole tree again; nothing is cached between calls.
		return (path, filter) -> {
			// Keys are ordered by their string form, so listings come back sorted whatever order
			// the file system walks in.
			Map<Identifier, Resource> found = new TreeMap<>(Comparator.comparing(Identifier::toString));
			try (Stream<Path> files = Files.walk(root)) {
				files.filter(Files::isRegularFile).forEach(file -> {
					Path relative = root.relativize(file);
					// The first folder under root is the namespace and the rest is the path, with
					// backslash separators turned into '/'; root/example/recipe/a.json becomes
					// example:recipe/a.json.
					String filePath = relative.subpath(1, relative.getNameCount()).toString().replace('\\', '/');
					Identifier id = Identifier.fromNamespaceAndPath(relative.getName(0).toString(), filePath);
					// The trailing '/' makes the prefix match whole folders, so a lookup for
					// "recipe" skips recipes/a.json.
					if (filePath.startsWith(path + "/") && filter.test(id)) {
						// The file is opened only when the resource's stream is requested.
						found.put(id, new Resource(() -> Files.newInputStream(file)));
					}
				});
			} catch (IOException e) {
				// The lambda cannot throw checked exceptions, so walk failures are rethrown
				// unchecked.
				throw new UncheckedIOException(e);
			}
			return found;
		};
	}

	private static JsonObject readJson(String resource) throws IOException {
		// Resources are read through this class's loader as UTF-8, and the top-level value must be
		// a JSON object.
		try (InputStream in = ExampleHost.class.getClassLoader().getResourceAsStream(resource)) {
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	private static List<String> strings(JsonElement array) {
		List<String> strings = new ArrayList<>();
		// The element must be a JSON array of strings; Gson throws otherwise.
		array.getAsJsonArray().forEach(element -> strings.add(element.getAsString()));
		return strings;
	}

	// A server and a client level with an enchanting table at pos, a server player with 30 levels,
	// and a client whose clicks reach that player's menu.
	public static final class Table {
		public final ServerLevel server = new ServerLevel();
		public final Level client = new Level(true);
		/**
		 * The table sits at (0, 64, 0) in both levels, and every helper below addresses this
		 * position.
		 */
		public final BlockPos pos = new BlockPos(0, 64, 0);
		public final ServerPlayer serverPlayer = new ServerPlayer(server);
		public final Minecraft minecraft = new Minecraft();

		public Table() {
			// Starting the mod first means its initializers have run and its hooks are registered
			// before the table block is set below.
			startMod();
			minecraft.level = client;
			minecraft.player = new Player(client);
			// Both sides start with 30 levels; sync later copies the server's count to the client
			// after spending.
			serverPlayer.experienceLevel = 30;
			minecraft.player.experienceLevel = 30;
			// Client button clicks go through this game mode straight to the server player's open
			// menu.
			minecraft.gameMode = new MultiPlayerGameMode(serverPlayer);
			set(pos, Blocks.ENCHANTING_TABLE.defaultBlockState());
		}

		// Sets the block on both sides, as the server would send it.
		public void set(BlockPos at, BlockState state) {
			// Flag 3 asks for a block update and client notification, as vanilla's setBlock flags
			// define.
			server.setBlock(at, state, 3);
			client.setBlock(at, state, 3);
		}

		// Sixteen bookshelves in the ring two blocks out; their power is capped at 15.
		public void addBookshelves() {
			// Of the 25 cells from −2 to 2 on each axis, the 16 with |x| or |z| equal to 2 form
			// the ring; the 9 inner ones, the table included, are skipped.
			for (int x = -2; x <= 2; x++) {
				for (int z = -2; z <= 2; z++) {
					if (Math.abs(x) == 2 || Math.abs(z) == 2) {
						set(pos.offset(x, 0, z), Blocks.BOOKSHELF.defaultBlockState());
					}
				}
			}
		}

		public MatrixEnchantingTableBlockEntity serverTable() {
			// The cast throws ClassCastException if the block entity at pos is of another type.
			return (MatrixEnchantingTableBlockEntity) server.getBlockEntity(pos);
		}

		public MatrixEnchantingTableBlockEntity clientTable() {
			return (MatrixEnchantingTableBlockEntity) client.getBlockEntity(pos);
		}

		// The player uses the table; the client then does what Fabric API does for an extended menu
		// type: builds the menu from the BlockPos sent and hands it to the screen constructor registered.
		@SuppressWarnings("unchecked")
		public MatrixEnchantingScreen open() {
			((EnchantingTableBlock) Blocks.ENCHANTING_TABLE).useWithoutItem(server.getBlockState(pos), server, pos, serverPlayer, new BlockHitResult());
			// The cast relies on the registered menu type being an ExtendedMenuType whose opening
			// data is a BlockPos.
			ExtendedMenuType<MatrixEnchantingScreenHandler, BlockPos> type = (ExtendedMenuType<MatrixEnchantingScreenHandler, BlockPos>) MatrixEnchanting.MATRIX_ENCHANTING_MENU;
			// The client menu reuses the server menu's container id and the position the server
			// sent, but takes the client player's inventory.
			MatrixEnchantingScreenHandler menu = type.create(serverPlayer.containerMenu.containerId, minecraft.player.getInventory(), (BlockPos) serverPlayer.sentScreenOpeningData);
			minecraft.player.containerMenu = menu;
			MenuScreens.ScreenConstructor<MatrixEnchantingScreenHandler, ?> constructor = (MenuScreens.ScreenConstructor<MatrixEnchantingScreenHandler, ?>) MenuScreens.getConstructor(type);
			// The title comes from the server table's display name.
			minecraft.setScreen(constructor.create(menu, minecraft.player.getInventory(), serverTable().getDisplayName()));
			return (MatrixEnchantingScreen) minecraft.screen;
		}

		// The update packet reaches the client's block entity, which ticks; the levels reach its player.
		public void sync() {
			// Levels are copied first so client-side XP checks, such as the screen's + button, use
			// the server's count after spending.
			minecraft.player.experienceLevel = serverPlayer.experienceLevel;
			ClientboundBlockEntityDataPacket packet = (ClientboundBlockEntityDataPacket) serverTable().getUpdatePacket();
			// The update packet's tag is loaded into the client's block entity, then only the
			// client level ticks.
			clientTable().loadWithComponents(new ValueInput(packet.tag()));
			client.tick();
		}

		public void tick() {
			server.tick();
			client.tick();
		}
	}

	public static void main(String[] args) {
		Table table = new Table();
		ServerPlayer player = table.serverPlayer;
		System.out.println("Started the mod: entrypoints called, mixin applied, data reloaded");

		// The chunk's table entity is swapped for a vanilla one before the load event fires; the
		// printed class name shows what the event's listeners left at pos.
		LevelChunk chunk = table.server.getChunkAt(table.pos);
		chunk.removeBlockEntity(table.pos);
		chunk.setBlockEntity(new EnchantingTableBlockEntity(table.pos, table.server.getBlockState(table.pos)));
		ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(table.server, chunk, false);
		System.out.println("Vanilla table after the chunk loaded: " + table.server.getBlockEntity(table.pos).getClass().getSimpleName());

		table.addBookshelves();
		table.set(table.pos.offset(2, 1, 0), Blocks.RED_CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true));
		// Twenty server ticks run before the menu opens, so anything the table computes on ticks
		// reflects the new shelves and candle.
		for (int tick = 0; tick < 20; tick++) {
			table.server.tick();
		}
		MatrixEnchantingScreen screen = table.open();
		MatrixEnchantingScreenHandler menu = screen.getMenu();
		System.out.println("Shelves and a lit red candle set; opened " + screen.getClass().getSimpleName() + " at " + player.sentScreenOpeningData);

		// Slot 0 takes the item and slot 1 the lapis; slot 2 is the output quick-moved further
		// down.
		player.containerMenu.getSlot(0).set(new ItemStack(Items.DIAMOND_SWORD));
		player.containerMenu.getSlot(1).set(new ItemStack(Items.LAPIS_LAZULI, 3));
		// Syncing after each server change keeps the client menu's power, enchantability, charge
		// and matrix in step with the server.
		table.sync();
		System.out.println("Sword and lapis in: power " + menu.getBookshelfPower() + ", enchantability " + menu.getEnchantability()
				+ ", charge " + menu.getDisplayedCharge() + ", influenced enchantments " + table.serverTable().influences.size());

		// The image is 176 x 166 in the middle of the window; the grid's 10 px cells start at
		// (86, 11), the + button is under it and the piece list at (139, 11).
		int left = (screen.width - 176) / 2;
		int top = (screen.height - 166) / 2;
		// The + button sits at y = 11 + 5 × 10 + 3 = 64, below the grid's 50 px, so (90, 68) lands
		// on it; (150, 15) falls inside the piece list 4 px below its top, and (87, 12) maps to
		// grid cell ((87 − 86) / 10, (12 − 11) / 10) = (0, 0).
		screen.mouseClicked(new MouseButtonEvent(left + 90, top + 68, 0), false);
		table.sync();
		screen.mouseClicked(new MouseButtonEvent(left + 150, top + 15, 0), false);
		screen.mouseClicked(new MouseButtonEvent(left + 87, top + 12, 0), false);
		table.sync();
		System.out.println("Clicked +, the new piece and the grid: output " + table.serverTable().getItem(2).get(DataComponents.ENCHANTMENTS)
				+ ", XP levels " + player.experienceLevel + ", charge " + table.serverTable().charge);

		// Quick-moving slot 2 takes the output; the print that follows shows whether slot 0 was
		// emptied with it.
		ItemStack taken = player.containerMenu.quickMoveStack(player, 2);
		System.out.println("Took a sword with " + taken.get(DataComponents.ENCHANTMENTS) + "; input empty: " + table.serverTable().getItem(0).isEmpty());

		player.containerMenu.getSlot(0).set(new ItemStack(Items.IRON_PICKAXE));
		// OPER_ADD goes straight to the server menu here, without the screen's client-side checks.
		player.containerMenu.clickMenuButton(player, MatrixEnchantingTableBlockEntity.OPER_ADD);
		List<Component> lines = new ArrayList<>();
		// The tooltip is built for the stack moved out of slot 0, with null context and flag;
		// lines collects whatever the listeners add.
		ItemTooltipCallback.EVENT.invoker().getTooltip(player.containerMenu.quickMoveStack(player, 0), null, null, lines);
		System.out.println("Tooltip of a pickaxe taken out with a matrix: " + lines);
	}
}
