package welbenor.matrixenchanting.block.entity;

import static org.junit.jupiter.api.Assertions.*;
import static welbenor.matrixenchanting.block.entity.MatrixEnchantingTableBlockEntity.*;

import org.junit.jupiter.api.Test;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.EnchantingTableBlock;
import net.minecraft.world.level.storage.ValueInput;

import welbenor.matrixenchanting.enchanting.EnchantmentMatrix;
import welbenor.matrixenchanting.example.ExampleHost.Table;
import welbenor.matrixenchanting.screen.MatrixEnchantingScreenHandler;

class MatrixEnchantingTableBlockEntityTest {
    private final Table table = new Table();
    private final MatrixEnchantingTableBlockEntity enchanter = table.serverTable();

    private Table withSwordAndLapis() {
        table.addBookshelves();
        enchanter.setItem(0, new ItemStack(Items.DIAMOND_SWORD));
        enchanter.setItem(1, new ItemStack(Items.LAPIS_LAZULI, 2));
        return table;
    }

    private EnchantmentMatrix.Piece add() {
        assertTrue(enchanter.onOperation(table.serverPlayer, OPER_ADD, 0, 0, 0));
        return enchanter.matrix.pieces.get(enchanter.matrix.benchedPieces.get(enchanter.matrix.benchedPieces.size() - 1));
    }

    @Test
    void lapisChargesTheTableAndShowsAsFourCharges() {
        enchanter.setItem(1, new ItemStack(Items.LAPIS_LAZULI, 2));
        assertEquals(4, enchanter.charge);
        assertEquals(1, enchanter.getItem(1).getCount());
        table.sync();
        assertEquals(4, new MatrixEnchantingScreenHandler(1, table.minecraft.player.getInventory(), table.clientTable()).getDisplayedCharge());
        table.clientTable().charge = 0;
        assertEquals(4, new MatrixEnchantingScreenHandler(1, table.minecraft.player.getInventory(), table.clientTable()).getDisplayedCharge());
    }

    @Test
    void powerCountsClearGapsAndIsCapped() {
        withSwordAndLapis();
        assertEquals(15, enchanter.bookshelfPower);
        assertEquals(10, enchanter.enchantability);
        table.set(table.pos.offset(1, 0, 0), Blocks.WHITE_CARPET.defaultBlockState());
        enchanter.updateEnchantPower();
        assertEquals(15, enchanter.bookshelfPower);
        table.set(table.pos.offset(1, 1, 0), Blocks.SMOOTH_STONE_SLAB.defaultBlockState());
        table.set(table.pos.offset(1, 0, 1), Blocks.STONE.defaultBlockState());
        table.set(table.pos.offset(0, 0, 1), Blocks.WATER.defaultBlockState());
        enchanter.updateEnchantPower();
        // The slab blocks the shelf at (2, 0); the stone blocks (2, 2), (2, 1) and (1, 2).
        assertEquals(12, enchanter.bookshelfPower);
    }

    @Test
    void litCandlesInfluenceAndASoulBaseInverts() {
        table.set(table.pos.offset(2, 0, 0), Blocks.RED_CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true).setValue(CandleBlock.CANDLES, 3));
        table.set(table.pos.offset(-2, 0, 0), Blocks.YELLOW_CANDLE.defaultBlockState());
        enchanter.updateEnchantPower();
        assertEquals(1, enchanter.bookshelfPower);
        assertEquals(3, enchanter.influences.get(Enchantments.SHARPNESS.value()));
        assertEquals(-3, enchanter.influences.get(Enchantments.SMITE.value()));

        table.set(table.pos.offset(2, -1, 0), Blocks.SOUL_SAND.defaultBlockState());
        enchanter.updateEnchantPower();
        assertEquals(-3, enchanter.influences.get(Enchantments.SHARPNESS.value()));
        assertEquals(3, enchanter.influences.get(Enchantments.SMITE.value()));
    }

    @Test
    void addingAPiecePaysLevelsAndCharge() {
        withSwordAndLapis();
        add();
        assertEquals(29, table.serverPlayer.experienceLevel);
        assertEquals(3, enchanter.charge);

        enchanter.charge = 0;
        enchanter.setItem(1, ItemStack.EMPTY);
        assertFalse(enchanter.onOperation(table.serverPlayer, OPER_ADD, 0, 0, 0));
        table.serverPlayer.getAbilities().instabuild = true;
        add();
        assertEquals(29, table.serverPlayer.experienceLevel);
    }

    @Test
    void piecesArePlacedRotatedMergedAndRemoved() {
        withSwordAndLapis();
        int id = enchanter.matrix.benchedPieces.get(add() == null ? 0 : 0);
        assertFalse(enchanter.onOperation(table.serverPlayer, OPER_PLACE, id, 9, 9));
        assertTrue(enchanter.onOperation(table.serverPlayer, OPER_ROTATE, id, 0, 0));
        assertTrue(enchanter.onOperation(table.serverPlayer, OPER_PLACE, id, 0, 0));
        assertFalse(enchanter.onOperation(table.serverPlayer, OPER_MERGE, id, id, 0));
        assertTrue(enchanter.onOperation(table.serverPlayer, OPER_REMOVE, id, 0, 0));
        assertEquals(java.util.List.of(id), enchanter.matrix.benchedPieces);
    }

    @Test
    void outputTakesThePlacedEnchantmentsAndIsTakenOnce() {
        withSwordAndLapis();
        EnchantmentMatrix.Piece piece = add();
        enchanter.onOperation(table.serverPlayer, OPER_PLACE, 0, 0, 0);
        ItemStack output = enchanter.getItem(2);
        assertEquals(piece.level, output.get(DataComponents.ENCHANTMENTS).getLevel(piece.enchant));
        assertNull(output.get(DataComponents.CUSTOM_DATA));

        table.open();
        ItemStack taken = table.serverPlayer.containerMenu.quickMoveStack(table.serverPlayer, 2);
        assertEquals(piece.level, taken.get(DataComponents.ENCHANTMENTS).getLevel(piece.enchant));
        assertTrue(enchanter.getItem(0).isEmpty() && enchanter.getItem(2).isEmpty());
        assertEquals(1, table.serverPlayer.stats.get(Stats.ENCHANT_ITEM));
        assertTrue(table.server.sounds.contains(SoundEvents.ENCHANTMENT_TABLE_USE));
    }

    @Test
    void sameOrExclusiveEnchantmentsGiveNoOutputAndABookGivesAnEnchantedBook() {
        table.addBookshelves();
        enchanter.setItem(0, new ItemStack(Items.BOOK));
        table.serverPlayer.getAbilities().instabuild = true;
        EnchantmentMatrix matrix = enchanter.matrix;
        matrix.pieces.put(0, new EnchantmentMatrix.Piece(Enchantments.SHARPNESS, 1, 0, new int[][]{{0, 0}}));
        matrix.pieces.put(1, new EnchantmentMatrix.Piece(Enchantments.SMITE, 1, 0, new int[][]{{0, 0}}));
        matrix.benchedPieces.addAll(java.util.List.of(0, 1));
        enchanter.onOperation(table.serverPlayer, OPER_PLACE, 0, 0, 0);
        assertTrue(enchanter.getItem(2).is(Items.ENCHANTED_BOOK));
        enchanter.onOperation(table.serverPlayer, OPER_PLACE, 1, 1, 1);
        assertTrue(enchanter.getItem(2).isEmpty());
    }

    @Test
    void theMatrixStaysOnTheItemAndTheTableSavesAndDrops() {
        withSwordAndLapis();
        add();
        ItemStack sword = enchanter.removeItemNoUpdate(0);
        assertNull(enchanter.matrix);
        enchanter.setItem(0, sword);
        assertEquals(1, enchanter.matrix.benchedPieces.size());

        CompoundTag update = enchanter.getUpdateTag(table.server.registryAccess());
        MatrixEnchantingTableBlockEntity loaded = new MatrixEnchantingTableBlockEntity(table.pos, enchanter.getBlockState());
        loaded.loadWithComponents(new ValueInput(update));
        assertEquals(3, loaded.charge);
        assertTrue(ItemStack.matches(sword, loaded.getItem(0)));

        table.set(table.pos, Blocks.AIR.defaultBlockState());
        assertEquals(2, table.server.entities.size());
        assertTrue(((ItemEntity) table.server.entities.get(0)).getItem().is(Items.DIAMOND_SWORD));
    }

    @Test
    void particlesFlowFromInfluencersAndShelves() {
        table.addBookshelves();
        table.set(table.pos.offset(2, 1, 0), Blocks.RED_CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true));
        table.set(table.pos.offset(-2, 1, 0), Blocks.RED_CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true));
        table.set(table.pos.offset(-2, 0, 0), Blocks.SOUL_SAND.defaultBlockState());
        for (int i = 0; i < 200; i++) {
            ((EnchantingTableBlock) Blocks.ENCHANTING_TABLE).animateTick(null, table.client, table.pos, table.client.getRandom());
        }
        assertTrue(table.client.particles.contains(ParticleTypes.ENCHANT));
        assertTrue(table.client.particles.contains(ParticleTypes.SOUL));
        assertTrue(table.client.particles.stream().anyMatch(particle -> particle instanceof DustParticleOptions));
    }
}
