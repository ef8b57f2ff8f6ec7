/*
 * Exercises the table's block entity on the server. It covers lapis turning into charge, shelf
 * power and candle influences read from nearby blocks, and the add, place, rotate, merge and
 * remove operations that go through onOperation. It also covers building the output item, saving,
 * dropping and client particles. swordAndLapis sets up the shared starting state, and op sends
 * each operation as the server player using the statically imported OPER_ constants.
 */
package welbenor.matrixenchanting.block.entity;

import static org.junit.jupiter.api.Assertions.*;
import static welbenor.matrixenchanting.block.entity.MatrixEnchantingTableBlockEntity.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.EnchantingTableBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;

import welbenor.matrixenchanting.enchanting.EnchantmentMatrix;
import welbenor.matrixenchanting.example.ExampleHost.Table;
import welbenor.matrixenchanting.screen.MatrixEnchantingScreenHandler;

class MatrixEnchantingTableBlockEntityTest {
    /**
     * A lit red candle: below, three of them add 3 to Sharpness and take 3 from Smite.
     */
    private static final BlockState LIT_RED = Blocks.RED_CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true);
    private final Table table = new Table();
    private final MatrixEnchantingTableBlockEntity enchanter = table.serverTable();

    /**
     * Shelves go in first, so the sword and lapis set afterwards see full power: 15 power and
     * enchantability 10.
     */
    private void swordAndLapis() {
        table.addBookshelves();
        enchanter.setItem(0, new ItemStack(Items.DIAMOND_SWORD));
        enchanter.setItem(1, new ItemStack(Items.LAPIS_LAZULI, 2));
    }

    private boolean op(int operation, int arg0, int arg1, int arg2) {
        return enchanter.onOperation(table.serverPlayer, operation, arg0, arg1, arg2);
    }

    @Test
    void lapisChargesTheTableAndShowsAsFourCharges() {
        // Of two lapis, one is taken into 4 charge and the other stays in the slot.
        enchanter.setItem(1, new ItemStack(Items.LAPIS_LAZULI, 2));
        assertEquals(4, enchanter.charge);
        assertEquals(1, enchanter.getItem(1).getCount());
        table.sync();
        // The client field is zeroed, yet a freshly built handler still reports 4, so the
        // displayed value does not come from that field.
        table.clientTable().charge = 0;
        assertEquals(4, new MatrixEnchantingScreenHandler(1, table.minecraft.player.getInventory(), table.clientTable()).getDisplayedCharge());
    }

    @Test
    void powerCountsClearGapsAndIsCapped() {
        swordAndLapis();
        assertEquals(15, enchanter.bookshelfPower);
        assertEquals(10, enchanter.enchantability);
        // Carpet and water also fill gaps, but they are not among the blockers named below, so the
        // path past them stays clear.
        table.set(table.pos.offset(1, 0, 0), Blocks.WHITE_CARPET.defaultBlockState());
        table.set(table.pos.offset(1, 1, 0), Blocks.SMOOTH_STONE_SLAB.defaultBlockState());
        table.set(table.pos.offset(1, 0, 1), Blocks.STONE.defaultBlockState());
        table.set(table.pos.offset(0, 0, 1), Blocks.WATER.defaultBlockState());
        // Four shelves are lost but power falls only from 15 to 12, which fits a ring worth 16
        // that was capped at 15.
        enchanter.updateEnchantPower();
        // The slab blocks the shelf at (2, 0); the stone blocks (2, 2), (2, 1) and (1, 2).
        assertEquals(12, enchanter.bookshelfPower);
    }

    @Test
    void litCandlesInfluenceAndASoulBaseInverts() {
        table.set(table.pos.offset(2, 0, 0), LIT_RED.setValue(CandleBlock.CANDLES, 3));
        table.set(table.pos.offset(-2, 0, 0), Blocks.YELLOW_CANDLE.defaultBlockState());
        // No shelves are placed in this test; the unlit yellow candle shows up in no influence
        // checked here.
        enchanter.updateEnchantPower();
        assertEquals(1, enchanter.bookshelfPower);
        assertEquals(3, enchanter.influences.get(Enchantments.SHARPNESS.value()));
        assertEquals(-3, enchanter.influences.get(Enchantments.SMITE.value()));
        // Soul sand under the red candles flips their sign: Sharpness goes from +3 to −3.
        table.set(table.pos.offset(2, -1, 0), Blocks.SOUL_SAND.defaultBlockState());
        enchanter.updateEnchantPower();
        assertEquals(-3, enchanter.influences.get(Enchantments.SHARPNESS.value()));
    }

    @Test
    void addingAPiecePaysLevelsAndChargeUnlessCreative() {
        swordAndLapis();
        for (int piece = 0; piece < 4; piece++) {
            assertTrue(op(OPER_ADD, 0, 0, 0));
        }
        // The pieces cost 1, 1, 1 and 2 levels and a charge each; the second lapis refilled four.
        assertEquals(25, table.serverPlayer.experienceLevel);
        assertEquals(4, enchanter.charge);
        assertTrue(enchanter.getItem(1).isEmpty());
        enchanter.charge = 0;
        // With no charge and no lapis left to refill it, the add is refused.
        assertFalse(op(OPER_ADD, 0, 0, 0));
        table.serverPlayer.getAbilities().instabuild = true;
        // In creative mode the add succeeds without charge and costs no levels.
        assertTrue(op(OPER_ADD, 0, 0, 0));
        assertEquals(25, table.serverPlayer.experienceLevel);
    }

    @Test
    void piecesArePlacedRotatedAndRemoved() {
        swordAndLapis();
        op(OPER_ADD, 0, 0, 0);
        // Cell (9, 9) is off the grid, so the placement is refused.
        assertFalse(op(OPER_PLACE, 0, 9, 9));
        assertTrue(op(OPER_ROTATE, 0, 0, 0));
        assertTrue(op(OPER_PLACE, 0, 0, 0));
        // A piece cannot be merged with itself.
        assertFalse(op(OPER_MERGE, 0, 0, 0));
        // Removing a placed piece sends it back to the bench, as id 0.
        assertTrue(op(OPER_REMOVE, 0, 0, 0));
        assertEquals(List.of(0), enchanter.matrix.benchedPieces);
    }

    @Test
    void theOutputTakesThePlacedEnchantmentsAndIsTaken() {
        swordAndLapis();
        op(OPER_ADD, 0, 0, 0);
        op(OPER_PLACE, 0, 0, 0);
        EnchantmentMatrix.Piece piece = enchanter.matrix.pieces.get(0);
        // Placing a piece builds the output in slot 2 without attaching custom data to it.
        assertNull(enchanter.getItem(2).get(DataComponents.CUSTOM_DATA));
        table.open();
        // Shift-clicking slot 2 takes the output. This empties both the input and the output,
        // counts one ENCHANT_ITEM stat and plays the use sound.
        ItemStack taken = table.serverPlayer.containerMenu.quickMoveStack(table.serverPlayer, 2);
        assertEquals(piece.level, taken.get(DataComponents.ENCHANTMENTS).getLevel(piece.enchant));
        assertTrue(enchanter.getItem(0).isEmpty() && enchanter.getItem(2).isEmpty());
        assertEquals(1, table.serverPlayer.stats.get(Stats.ENCHANT_ITEM));
        assertTrue(table.server.sounds.contains(SoundEvents.ENCHANTMENT_TABLE_USE));
    }

    @Test
    void exclusiveEnchantmentsGiveNoOutputAndABookGivesAnEnchantedBook() {
        enchanter.setItem(0, new ItemStack(Items.BOOK));
        EnchantmentMatrix matrix = enchanter.matrix;
        // Two single-cell pieces are put straight into the maps and both ids are benched, so no
        // generation or price is involved.
        matrix.pieces.put(0, new EnchantmentMatrix.Piece(Enchantments.SHARPNESS, 1, 0, new int[][]{{0, 0}}));
        matrix.pieces.put(1, new EnchantmentMatrix.Piece(Enchantments.SMITE, 1, 0, new int[][]{{0, 0}}));
        matrix.benchedPieces.addAll(List.of(0, 1));
        // Sharpness alone on a book gives an enchanted book.
        op(OPER_PLACE, 0, 0, 0);
        assertTrue(enchanter.getItem(2).is(Items.ENCHANTED_BOOK));
        // Adding Smite, which cannot go with Sharpness, leaves no output at all.
        op(OPER_PLACE, 1, 1, 1);
        assertTrue(enchanter.getItem(2).isEmpty());
    }

    @Test
    void theMatrixStaysOnTheItemAndTheTableSavesAndDrops() {
        swordAndLapis();
        op(OPER_ADD, 0, 0, 0);
        // Taking the sword out drops the matrix; putting it back brings back benched piece 0, so
        // the matrix travels with the item.
        ItemStack sword = enchanter.removeItemNoUpdate(0);
        assertNull(enchanter.matrix);
        enchanter.setItem(0, sword);
        assertEquals(List.of(0), enchanter.matrix.benchedPieces);

        MatrixEnchantingTableBlockEntity loaded = new MatrixEnchantingTableBlockEntity(table.pos, enchanter.getBlockState());
        // The update tag round-trips the charge (four minus one piece, giving 3) and the input
        // item.
        loaded.loadWithComponents(new ValueInput(enchanter.getUpdateTag(table.server.registryAccess())));
        assertEquals(3, loaded.charge);
        assertTrue(ItemStack.matches(sword, loaded.getItem(0)));

        assertTrue(op(OPER_PLACE, 0, 0, 0));
        // Breaking the table leaves only two item entities for the three filled slots, with the
        // sword first.
        table.set(table.pos, Blocks.AIR.defaultBlockState());
        assertEquals(2, table.server.entities.size());
        assertTrue(((ItemEntity) table.server.entities.get(0)).getItem().is(Items.DIAMOND_SWORD));
    }

    @Test
    void particlesFlowFromInfluencersAndShelves() {
        table.addBookshelves();
        table.set(table.pos.offset(2, 1, 0), LIT_RED);
        table.set(table.pos.offset(-2, 1, 0), LIT_RED);
        table.set(table.pos.offset(-2, 0, 0), Blocks.SOUL_SAND.defaultBlockState());
        // animateTick is random, so 200 calls give each particle kind a fair chance to appear:
        // enchant from shelves, soul from the soul-sand base, dust from the candles.
        for (int i = 0; i < 200; i++) {
            ((EnchantingTableBlock) Blocks.ENCHANTING_TABLE).animateTick(null, table.client, table.pos, table.client.getRandom());
        }
        assertTrue(table.client.particles.containsAll(List.of(ParticleTypes.ENCHANT, ParticleTypes.SOUL)));
        assertTrue(table.client.particles.stream().anyMatch(particle -> particle instanceof DustParticleOptions));
    }
}
