/*
 * Runs the mod's wiring end to end on an example host. It checks that startup registers the block
 * entity and menu types under the id matrix_enchanting. It checks that ticking makes a server
 * table recompute its shelf power, and that the chunk load event swaps vanilla enchanting table
 * entities for matrix ones or adds missing ones. It also checks that opening the table ties the
 * server and client menus to their own tables, and that slots filter items and handle
 * shift-clicks.
 */
package welbenor.matrixenchanting;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.EnchantingTableBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

import welbenor.matrixenchanting.block.entity.MatrixEnchantingTableBlockEntity;
import welbenor.matrixenchanting.client.screen.MatrixEnchantingScreen;
import welbenor.matrixenchanting.example.ExampleHost.Table;
import welbenor.matrixenchanting.screen.MatrixEnchantingScreenHandler;

class MatrixEnchantingTest {
    /**
     * JUnit makes a new test instance for each test method, so every test starts from its own
     * freshly built table.
     */
    private final Table table = new Table();

    @Test
    void startRegistersTheTypes() {
        assertSame(MatrixEnchanting.MATRIX_ENCHANTER_BLOCK_ENTITY, BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(MatrixEnchanting.id("matrix_enchanting")));
        assertSame(MatrixEnchanting.MATRIX_ENCHANTING_MENU, BuiltInRegistries.MENU.getValue(MatrixEnchanting.id("matrix_enchanting")));
        // The table block at table.pos is already backed by the mod's entity type, not the vanilla
        // one.
        assertInstanceOf(MatrixEnchantingTableBlockEntity.class, table.server.getBlockEntity(table.pos));
    }

    @Test
    void serverTableCountsShelvesSetAfterTheItemWithinTwentyTicks() {
        // The item goes in before the shelves exist, so setItem cannot have counted them; only the
        // later ticks can produce the expected 15.
        table.serverTable().setItem(0, new ItemStack(Items.DIAMOND_SWORD));
        table.addBookshelves();
        for (int tick = 0; tick < 20; tick++) {
            table.server.tick();
        }
        assertEquals(15, table.serverTable().bookshelfPower);
    }

    @Test
    void chunkLoadUpgradesOldTablesAndFillsMissingOnes() {
        // Three blocks east, an enchanting table whose block entity is then stripped, so the load
        // event has to create one from nothing.
        BlockPos bare = table.pos.offset(3, 0, 0);
        table.set(bare, Blocks.ENCHANTING_TABLE.defaultBlockState());
        LevelChunk chunk = table.server.getChunkAt(table.pos);
        chunk.removeBlockEntity(bare);
        // A vanilla entity with a custom name replaces the matrix one at the main table, so the
        // upgrade must carry the name across.
        EnchantingTableBlockEntity old = new EnchantingTableBlockEntity(table.pos, table.server.getBlockState(table.pos));
        old.setCustomName(Component.literal("Old"));
        chunk.setBlockEntity(old);

        // needsSave is passed as false, yet the chunk must still come out marked unsaved because
        // the handler changed its entities.
        ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(table.server, chunk, false);
        assertEquals("Old", ((MatrixEnchantingTableBlockEntity) chunk.getBlockEntity(table.pos)).getCustomName().getString());
        assertInstanceOf(MatrixEnchantingTableBlockEntity.class, chunk.getBlockEntity(bare));
        assertTrue(chunk.isUnsaved());
    }

    @Test
    void usingTheTableOpensTheMenuOnBothSides() {
        MatrixEnchantingScreen screen = table.open();
        assertSame(table.serverTable(), ((MatrixEnchantingScreenHandler) table.serverPlayer.containerMenu).getEnchanter());
        assertSame(table.clientTable(), screen.getMenu().getEnchanter());
    }

    @Test
    void slotsTakeOnlyWhatFits() {
        MatrixEnchantingScreenHandler menu = (MatrixEnchantingScreenHandler) table.open().getMenu();
        ItemStack lapis = new ItemStack(Items.LAPIS_LAZULI);
        // Slot 0 refuses lapis, slot 1 takes lapis but no book, and slot 2 takes no book.
        assertFalse(menu.getSlot(0).mayPlace(lapis));
        assertTrue(menu.getSlot(1).mayPlace(lapis) && !menu.getSlot(1).mayPlace(new ItemStack(Items.BOOK)));
        assertFalse(menu.getSlot(2).mayPlace(new ItemStack(Items.BOOK)));

        // Quick moves are run on the server-side menu, whose slots write through to the server
        // table checked below.
        menu = (MatrixEnchantingScreenHandler) table.serverPlayer.containerMenu;
        // Indices 3 and 4 lie past the table's slots 0 to 2, so these stacks start outside the
        // table.
        menu.getSlot(3).set(new ItemStack(Items.BOOK, 3));
        menu.getSlot(4).set(lapis);
        // The second shift-click of the books moves nothing: slot 0 keeps one book and two stay
        // behind.
        menu.quickMoveStack(table.serverPlayer, 3);
        menu.quickMoveStack(table.serverPlayer, 3);
        menu.quickMoveStack(table.serverPlayer, 4);
        assertEquals(1, table.serverTable().getItem(0).getCount());
        assertEquals(2, menu.getSlot(3).getItem().getCount());
        // The single lapis is turned straight into four charge, the same rate the block entity
        // test sees.
        assertEquals(4, table.serverTable().charge);
    }
}
