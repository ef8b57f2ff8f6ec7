/*
 * Tests EnchantmentMatrix on its own, on a bare ServerLevel. It covers which enchantments
 * generatePiece draws, how influences and pieces already held bias the draw, the price of each new
 * piece, and placing, merging and the NBT round trip. draws estimates a frequency by restoring the
 * same starting state from NBT 1000 times and drawing once from each copy.
 */
package welbenor.matrixenchanting.enchanting;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

class EnchantmentMatrixTest {
    private final ServerLevel level = new ServerLevel();

    private EnchantmentMatrix sword() {
        return new EnchantmentMatrix(new ItemStack(Items.DIAMOND_SWORD), level);
    }

    // How often a new piece holds the enchantment, drawn 1000 times from a copy of the start.
    private int draws(EnchantmentMatrix start, Map<Enchantment, Integer> influences, Holder<Enchantment> enchantment) {
        CompoundTag tag = new CompoundTag();
        // The start is written once, so every copy begins from an identical state and the draws
        // are independent samples of it.
        start.writeToNbt(tag);
        int hits = 0;
        for (int i = 0; i < 1000; i++) {
            EnchantmentMatrix matrix = sword();
            matrix.readFromNbt(tag);
            matrix.generatePiece(influences, 15, false, false);
            // The newest piece is the last id on the bench.
            hits += matrix.pieces.get(matrix.benchedPieces.get(matrix.benchedPieces.size() - 1)).enchant == enchantment ? 1 : 0;
        }
        return hits;
    }

    @Test
    void drawsOnlyFittingNonTreasureEnchantmentsAndNeverAnExclusivePair() {
        EnchantmentMatrix matrix = sword();
        // At power 15 and enchantability 10, drawing stops after exactly ten pieces.
        while (matrix.canGeneratePiece(Map.of(), 15, 10)) {
            assertTrue(matrix.generatePiece(Map.of(), 15, false, false));
        }
        assertEquals(10, matrix.pieces.size());
        var drawn = matrix.pieces.values().stream().map(piece -> piece.enchant).toList();
        // Efficiency does not fit a sword and Mending is a treasure enchantment, so with the last
        // flag false neither may appear.
        assertFalse(drawn.contains(Enchantments.EFFICIENCY) || drawn.contains(Enchantments.MENDING));
        assertFalse(drawn.contains(Enchantments.SHARPNESS) && drawn.contains(Enchantments.SMITE));

        EnchantmentMatrix treasure = sword();
        for (int i = 0; i < 30; i++) {
            // With the treasure flag set, thirty draws are expected to turn up Mending at least
            // once.
            treasure.generatePiece(Map.of(), 15, false, true);
        }
        assertTrue(treasure.pieces.values().stream().anyMatch(piece -> piece.enchant == Enchantments.MENDING));
    }

    @Test
    void influenceAndDupesRaiseAWeight() {
        // An influence of +9 must beat −9 by more than 150 hits in 1000 draws.
        assertTrue(draws(sword(), Map.of(Enchantments.UNBREAKING.value(), 9), Enchantments.UNBREAKING)
                > draws(sword(), Map.of(Enchantments.UNBREAKING.value(), -9), Enchantments.UNBREAKING) + 150);

        EnchantmentMatrix withUnbreaking = sword();
        // Redraws until the first piece is Unbreaking; a piece already held should then come back
        // in more than 370 of 1000 draws.
        while (withUnbreaking.pieces.isEmpty() || withUnbreaking.pieces.get(0).enchant != Enchantments.UNBREAKING) {
            withUnbreaking = sword();
            withUnbreaking.generatePiece(Map.of(), 15, false, false);
        }
        assertTrue(draws(withUnbreaking, Map.of(), Enchantments.UNBREAKING) > 370);
    }

    @Test
    void priceRisesWithThePiecesAndNeedsLevels() {
        EnchantmentMatrix matrix = sword();
        int[] prices = new int[4];
        for (int i = 0; i < 4; i++) {
            // The price is read before each draw, giving 1, 1, 1 and 2.
            prices[i] = matrix.getNewPiecePrice();
            matrix.generatePiece(Map.of(), 15, false, false);
        }
        assertArrayEquals(new int[]{1, 1, 1, 2}, prices);
        // Zero power or zero enchantability each block drawing.
        assertFalse(sword().canGeneratePiece(Map.of(), 0, 10));
        assertFalse(sword().canGeneratePiece(Map.of(), 15, 0));
    }

    @Test
    void placementMergeAndNbtRoundTrip() {
        EnchantmentMatrix matrix = sword();
        matrix.generatePiece(Map.of(), 15, false, false);
        EnchantmentMatrix.Piece piece = matrix.pieces.get(0);
        // x equal to MATRIX_WIDTH is one column past the grid, so the placement is refused.
        assertFalse(matrix.place(0, EnchantmentMatrix.MATRIX_WIDTH, 0));
        // No piece has id 7, so placing it fails.
        assertFalse(matrix.place(7, 0, 0));
        assertTrue(matrix.place(0, 0, 0));
        assertEquals(0, matrix.getPieceAt(0, 0));

        EnchantmentMatrix.Piece twin = new EnchantmentMatrix.Piece(piece.enchant, piece.level, 0, new int[][]{{0, 0}});
        matrix.pieces.put(5, twin);
        matrix.benchedPieces.add(5);
        // Cell (0, 0) is already held by piece 0.
        assertFalse(matrix.place(5, 0, 0));
        twin.level++;
        // A merge fails when the levels differ, fails again when both are at the maximum level,
        // and succeeds at level 1, which also removes id 5.
        assertFalse(matrix.merge(0, 5));
        twin.level = piece.level = piece.enchant.value().getMaxLevel();
        assertFalse(matrix.merge(0, 5));
        twin.level = piece.level = 1;
        assertTrue(matrix.merge(0, 5));
        assertFalse(matrix.pieces.containsKey(5));

        CompoundTag tag = new CompoundTag();
        matrix.writeToNbt(tag);
        EnchantmentMatrix copy = sword();
        copy.readFromNbt(tag);
        CompoundTag again = new CompoundTag();
        copy.writeToNbt(again);
        // Reading and rewriting gives an equal tag, so the round trip loses nothing.
        assertEquals(tag, again);
        assertEquals(new EnchantmentMatrix.StoredMatrixSummary(1, 1), EnchantmentMatrix.readStoredSummary(tag));
    }
}
