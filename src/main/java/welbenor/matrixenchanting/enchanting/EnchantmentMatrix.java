/*
 * generatePiece draws a weighted enchantment for the target item from the level's enchantment
 * registry, shaped by bookshelf power, enchantability, the pieces already held and outside
 * influences, and files it under a fresh id on the bench. place, remove, rotate and merge then
 * move ids between the bench and placed lists, with fits and getPieceAt keeping placed pieces
 * inside the grid without overlap. Outside readFromNbt, count and nextId only grow, so prices keep
 * rising and a merged piece's id is not reused. writeToNbt and readFromNbt save and restore the
 * whole state, and readStoredSummary counts a saved one without loading it.
 */
package welbenor.matrixenchanting.enchanting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantable;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;

import welbenor.matrixenchanting.MatrixEnchanting;

/**
 * The pieces bought for one item: each holds an enchantment at a level, waits on the bench until
 * it is placed on the grid, and only placed pieces enchant the item.
 */
public class EnchantmentMatrix {
    /**
     * fits rejects any block outside 0 to 4 on either axis.
     */
    public static final int MATRIX_WIDTH = 5;
    public static final int MATRIX_HEIGHT = 5;

    /**
     * readStoredSummary reads these same keys without building pieces, so the keys serve both
     * readers.
     */
    private static final String TAG_PIECES = "pieces";
    private static final String TAG_BENCHED = "benched";
    private static final String TAG_PLACED = "placed";
    private static final String TAG_COUNT = "count";
    private static final String TAG_NEXT_ID = "next_id";

    /**
     * Piece shapes as cell offsets {x, y} from the piece's origin.
     */
    private static final int[][][] SHAPES = {
            {{0, 0}},
            {{0, 0}, {1, 0}},
            {{0, 0}, {1, 0}, {2, 0}},
            {{0, 0}, {1, 0}, {0, 1}},
            {{0, 0}, {1, 0}, {0, 1}, {1, 1}},
            {{0, 0}, {1, 0}, {2, 0}, {1, 1}},
            {{0, 0}, {1, 0}, {1, 1}, {2, 1}}
    };

    /**
     * A book switches the room base, enchantability, scale factor and fit rule used below.
     */
    public final ItemStack target;
    /**
     * Keyed by id in insertion order, which is the order pieces are saved and checked for dupes;
     * merged pieces leave the map.
     */
    public final Map<Integer, Piece> pieces = new LinkedHashMap<>();
    /**
     * New pieces join at the end, and removed ones come back at the end.
     */
    public final List<Integer> benchedPieces = new ArrayList<>();
    /**
     * Ids on the grid in placement order; getPieceAt searches them in this order.
     */
    public final List<Integer> placedPieces = new ArrayList<>();
    /**
     * Supplies the random source for draws and the registry for candidates and loading.
     */
    private final Level level;
    /**
     * Pieces generated so far, merged ones included; it sets the price of the next piece.
     */
    private int count;
    /**
     * Never goes back, so ids stay unique even after merges shrink the map.
     */
    private int nextId;

    public EnchantmentMatrix(ItemStack target, Level level) {
        this.target = target;
        this.level = level;
    }

    // Room grows from the base count by one for every two levels of power.
    private int getMaxPieceCount(int bookshelfPower) {
        int base = this.target.is(Items.BOOK) ? MatrixEnchanting.BASE_MAX_PIECE_COUNT_BOOK : MatrixEnchanting.BASE_MAX_PIECE_COUNT;
        // Power is capped at MAX_BOOKSHELVES and halved with integer division, so power 7 adds 3
        // when the cap is at least 7.
        return base + Math.min(bookshelfPower, MatrixEnchanting.MAX_BOOKSHELVES) / 2;
    }

    /**
     * The next piece's power level is the number of pieces before it plus one; its price is that
     * level squared over PIECE_PRICE_SCALE, rounded up.
     */
    public int getNewPiecePrice() {
        // With 4 pieces drawn, power is 5 and the price is 25 over the scale rounded up; a scale
        // of 4 gives (25 + 3) / 4 = 7.
        int power = this.count + 1;
        return (power * power + MatrixEnchanting.PIECE_PRICE_SCALE - 1) / MatrixEnchanting.PIECE_PRICE_SCALE;
    }

    public boolean canGeneratePiece(Map<Enchantment, Integer> influences, int bookshelfPower, int enchantability) {
        boolean book = this.target.is(Items.BOOK);
        // Candidates are checked at bonus 0 and without treasure; the room check counts the pieces
        // held now, so a merge frees a slot.
        return bookshelfPower > 0 && enchantability > 0 && (!book || MatrixEnchanting.ALLOW_BOOKS)
                && this.pieces.size() < getMaxPieceCount(bookshelfPower)
                && !getCandidates(influences, getEnchantingLevel(bookshelfPower, 0), book, false).isEmpty();
    }

    /**
     * Like a vanilla table, the player needs as many levels as the power offered, and enough to pay.
     */
    public boolean validateXp(Player player, int bookshelfPower) {
        // A price of 7 at power 10 needs 10 levels; instabuild players always pass, and nothing is
        // deducted here.
        return player.getAbilities().instabuild || player.experienceLevel >= Math.max(getNewPiecePrice(), bookshelfPower);
    }

    /**
     * Draws an enchantment by weight and puts it on the bench as a new piece. Treasure enchantments
     * may be drawn when treasure is set or ALLOW_TREASURES is.
     */
    public boolean generatePiece(Map<Enchantment, Integer> influences, int bookshelfPower, boolean book, boolean treasure) {
        RandomSource random = this.level.getRandom();
        // The bonus is uniform from 0 to half the enchantability: enchantability 10 gives
        // nextInt(6), a bonus of 0 to 5.
        int bonus = random.nextInt(getEnchantability() / 2 + 1);
        List<Candidate> candidates = getCandidates(influences, getEnchantingLevel(bookshelfPower, bonus), book, treasure);
        double total = candidates.stream().mapToDouble(Candidate::weight).sum();
        // getCandidates keeps only positive weights, so a zero total means the list is empty; no
        // state changes then.
        if (total <= 0) {
            return false;
        }

        // The roll lies in [0, total), and subtracting weights in order picks each candidate with
        // probability weight / total; weights 2 and 1 with a roll of 2.5 go to 0.5, then −0.5,
        // choosing the second.
        double roll = random.nextDouble() * total;
        // Preset to the last candidate in case rounding leaves the roll at or above zero after the
        // loop.
        Candidate chosen = candidates.get(candidates.size() - 1);
        for (Candidate candidate : candidates) {
            roll -= candidate.weight();
            if (roll < 0) {
                chosen = candidate;
                break;
            }
        }

        // Blocks are copied so writes into a piece's public blocks array cannot alter SHAPES; each
        // of the seven shapes is equally likely.
        int[][] shape = Arrays.stream(SHAPES[random.nextInt(SHAPES.length)]).map(int[]::clone).toArray(int[][]::new);
        // OR-ing with 0x404040 sets bit 6 of each RGB byte, so every channel is at least 64.
        Piece piece = new Piece(chosen.enchant(), chosen.level(), 0x404040 | random.nextInt(0x1000000), shape);
        int id = this.nextId++;
        this.pieces.put(id, piece);
        this.benchedPieces.add(id);
        // count tracks draws, so merging pieces later does not lower the next price.
        this.count++;
        return true;
    }

    /**
     * The enchanting level a piece is drawn at: two per level of power, plus the roll that the
     * item's enchantability allows.
     */
    private static int getEnchantingLevel(int bookshelfPower, int bonus) {
        // Power 10 with a bonus of 3 gives 1 + 20 + 3 = 24 when MAX_BOOKSHELVES is at least 10.
        return 1 + Math.min(bookshelfPower, MatrixEnchanting.MAX_BOOKSHELVES) * 2 + bonus;
    }

    private int getEnchantability() {
        if (this.target.is(Items.BOOK)) {
            return MatrixEnchanting.BOOK_ENCHANTABILITY;
        }
        // An item without the ENCHANTABLE component has enchantability 0, which makes
        // canGeneratePiece false.
        Enchantable enchantable = this.target.get(DataComponents.ENCHANTABLE);
        return enchantable == null ? 0 : enchantable.value();
    }

    private List<Candidate> getCandidates(Map<Enchantment, Integer> influences, int enchantingLevel, boolean book, boolean treasure) {
        // From MIN_LEVEL_CUTOFF pieces on, a drawn level must cost at least the piece's price
        // times the scale factor.
        double scale = book ? MatrixEnchanting.MIN_LEVEL_SCALE_FACTOR_BOOK : MatrixEnchanting.MIN_LEVEL_SCALE_FACTOR;
        // Below the cutoff minCost is 0, so every reachable level passes.
        int minCost = this.count >= MatrixEnchanting.MIN_LEVEL_CUTOFF ? (int) Math.ceil(getNewPiecePrice() * scale) : 0;

        List<Candidate> candidates = new ArrayList<>();
        // Every registered enchantment is checked on each call, in registry order, which fixes the
        // order candidates are rolled over.
        for (Holder<Enchantment> enchantment : this.level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).listElements().toList()) {
            // A book takes any enchantment only when ALLOW_BOOKS is set; other items need the
            // enchantment to support them.
            boolean fits = book ? MatrixEnchanting.ALLOW_BOOKS : enchantment.value().isSupportedItem(this.target);
            // Treasure enchantments follow the treasure flag or ALLOW_TREASURES; the rest need the
            // enchanting table tag unless ALLOW_UNDISCOVERABLE_ENCHANTMENTS is set.
            boolean allowed = enchantment.is(EnchantmentTags.TREASURE)
                    ? treasure || MatrixEnchanting.ALLOW_TREASURES
                    : enchantment.is(EnchantmentTags.IN_ENCHANTING_TABLE) || MatrixEnchanting.ALLOW_UNDISCOVERABLE_ENCHANTMENTS;
            int enchantLevel = getLevelFor(enchantment.value(), enchantingLevel, minCost);
            if (!fits || !allowed || enchantLevel == 0) {
                continue;
            }

            // Multipliers or negative influence can bring the weight to zero or below, which
            // leaves the enchantment out of the draw.
            double weight = getWeight(influences, enchantment);
            if (weight > 0) {
                candidates.add(new Candidate(enchantment, enchantLevel, weight));
            }
        }
        return candidates;
    }

    /**
     * The highest level whose minimum cost the enchanting level reaches, or 0 if none does or it
     * costs less than minCost.
     */
    private static int getLevelFor(Enchantment enchantment, int enchantingLevel, int minCost) {
        // Levels are tried from the maximum down, so the first affordable one is the highest; with
        // minimum costs 21, 11 and 1 for levels 3, 2 and 1, enchanting level 15 stops at level 2.
        for (int enchantLevel = enchantment.getMaxLevel(); enchantLevel > 0; enchantLevel--) {
            int cost = enchantment.getMinCost(enchantLevel);
            if (cost <= enchantingLevel) {
                // The search ends at the first affordable level, and if it costs less than minCost
                // the enchantment is dropped instead of a lower level being tried; in the example
                // above, minCost 12 gives 0.
                return cost >= minCost ? enchantLevel : 0;
            }
        }
        return 0;
    }

    private double getWeight(Map<Enchantment, Integer> influences, Holder<Enchantment> enchantment) {
        // NORMALIZE_RARITY starts every enchantment at 1; otherwise its registered weight is used.
        double weight = MatrixEnchanting.NORMALIZE_RARITY ? 1.0 : enchantment.value().getWeight();
        boolean dupe = false;
        boolean incompatible = false;
        // Each multiplier applies once, however many pieces trigger it.
        for (Piece piece : this.pieces.values()) {
            // Holders are compared by reference, so this relies on one holder instance per
            // registered enchantment.
            dupe |= piece.enchant == enchantment;
            // Exclusivity is checked both ways, so a one-sided exclusive set still counts, and an
            // enchantment never counts as incompatible with itself.
            incompatible |= piece.enchant != enchantment && (enchantment.value().exclusiveSet().contains(piece.enchant)
                    || piece.enchant.value().exclusiveSet().contains(enchantment));
        }
        if (dupe) {
            weight *= MatrixEnchanting.DUPE_MULTIPLIER;
        }
        if (incompatible) {
            weight *= MatrixEnchanting.INCOMPATIBLE_MULTIPLIER;
        }
        if (MatrixEnchanting.ALLOW_INFLUENCING) {
            // Stacks are clamped to ±INFLUENCE_MAX; 2 stacks at an INFLUENCE_POWER of 0.5 double
            // the weight, and −2 would bring it to zero.
            int stacks = Math.max(-MatrixEnchanting.INFLUENCE_MAX, Math.min(MatrixEnchanting.INFLUENCE_MAX, influences.getOrDefault(enchantment.value(), 0)));
            weight *= 1.0 + stacks * MatrixEnchanting.INFLUENCE_POWER;
        }
        return weight;
    }

    public boolean place(int id, int x, int y) {
        Piece piece = this.pieces.get(id);
        // Only benched pieces can be placed, and the whole shape must land on free cells inside
        // the grid.
        if (piece == null || !this.benchedPieces.contains(id) || !fits(id, piece.blocks, x, y)) {
            return false;
        }
        // The stored origin is what getPieceAt and rotate use to find the piece's cells.
        piece.x = x;
        piece.y = y;
        // The cast selects remove(Object), so the id value is removed rather than the element at
        // that index.
        this.benchedPieces.remove((Integer) id);
        this.placedPieces.add(id);
        return true;
    }

    public boolean remove(int id) {
        // Only placed pieces can be removed; their x and y are kept but ignored until they are
        // placed again.
        if (!this.placedPieces.remove((Integer) id)) {
            return false;
        }
        this.benchedPieces.add(id);
        return true;
    }

    /**
     * Turns the piece a quarter clockwise; a placed piece turns only if it still fits.
     */
    public boolean rotate(int id) {
        Piece piece = this.pieces.get(id);
        if (piece == null) {
            return false;
        }

        int[][] rotated = new int[piece.blocks.length][];
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        for (int i = 0; i < rotated.length; i++) {
            // (x, y) becomes (−y, x), a clockwise quarter-turn with y pointing down as on screen.
            rotated[i] = new int[]{-piece.blocks[i][1], piece.blocks[i][0]};
            minX = Math.min(minX, rotated[i][0]);
            minY = Math.min(minY, rotated[i][1]);
        }
        // Shifting by the minimums puts the top-left back at offset 0: {0,0},{1,0},{0,1} turns to
        // {0,0},{0,1},{−1,0} and shifts to {1,0},{1,1},{0,0}.
        for (int[] block : rotated) {
            block[0] -= minX;
            block[1] -= minY;
        }

        // Benched pieces turn freely; a placed one is checked under its own id, so cells it
        // already covers do not count as taken.
        if (this.placedPieces.contains(id) && !fits(id, rotated, piece.x, piece.y)) {
            return false;
        }
        // A new array replaces the old one rather than changing it in place.
        piece.blocks = rotated;
        return true;
    }

    /**
     * The placed piece goes up one level and the other piece is used up; both must hold the same
     * enchantment at the same level, below its maximum.
     */
    public boolean merge(int placedId, int otherId) {
        Piece placed = this.pieces.get(placedId);
        Piece other = this.pieces.get(otherId);
        // The used piece may be benched or placed, but the one kept must be placed.
        if (placedId == otherId || placed == null || other == null || !this.placedPieces.contains(placedId)
                || placed.enchant != other.enchant || placed.level != other.level || placed.level >= placed.enchant.value().getMaxLevel()) {
            return false;
        }
        // count stays, so the next price is unchanged, while pieces shrinks by one and frees room
        // under getMaxPieceCount.
        placed.level++;
        this.pieces.remove(otherId);
        // The used piece leaves whichever list holds it; removing from the other list does
        // nothing.
        this.benchedPieces.remove((Integer) otherId);
        this.placedPieces.remove((Integer) otherId);
        return true;
    }

    /**
     * The id of the placed piece covering the cell, or -1.
     */
    public int getPieceAt(int x, int y) {
        // Placed pieces are searched in order, and the first that covers the cell wins.
        for (int id : this.placedPieces) {
            Piece piece = this.pieces.get(id);
            for (int[] block : piece.blocks) {
                if (piece.x + block[0] == x && piece.y + block[1] == y) {
                    return id;
                }
            }
        }
        return -1;
    }

    private boolean fits(int id, int[][] blocks, int x, int y) {
        for (int[] block : blocks) {
            int cellX = x + block[0];
            int cellY = y + block[1];
            if (cellX < 0 || cellY < 0 || cellX >= MATRIX_WIDTH || cellY >= MATRIX_HEIGHT) {
                return false;
            }
            // The piece's own id is ignored so a placed piece can be checked again where it lies.
            int there = getPieceAt(cellX, cellY);
            if (there != -1 && there != id) {
                return false;
            }
        }
        return true;
    }

    public void writeToNbt(CompoundTag tag) {
        ListTag list = new ListTag();
        // Each piece carries its own id, so ids survive a save even when merges left gaps.
        this.pieces.forEach((id, piece) -> {
            CompoundTag pieceTag = new CompoundTag();
            pieceTag.putInt("id", id);
            // The enchantment is stored by registered name and looked up again on read.
            pieceTag.putString("enchant", piece.enchant.getRegisteredName());
            pieceTag.putInt("level", piece.level);
            pieceTag.putInt("color", piece.color);
            pieceTag.putInt("x", piece.x);
            pieceTag.putInt("y", piece.y);
            // Blocks are flattened to pairs, so {0,0},{1,0} is saved as [0, 0, 1, 0].
            pieceTag.putIntArray("blocks", Arrays.stream(piece.blocks).flatMapToInt(Arrays::stream).toArray());
            list.add(pieceTag);
        });
        tag.put(TAG_PIECES, list);
        tag.putIntArray(TAG_BENCHED, toArray(this.benchedPieces));
        tag.putIntArray(TAG_PLACED, toArray(this.placedPieces));
        tag.putInt(TAG_COUNT, this.count);
        tag.putInt(TAG_NEXT_ID, this.nextId);
    }

    /**
     * Pieces whose enchantment is no longer registered are dropped.
     */
    public void readFromNbt(CompoundTag tag) {
        // Clearing first makes a read replace the current state rather than add to it.
        this.pieces.clear();
        this.benchedPieces.clear();
        this.placedPieces.clear();
        ListTag list = tag.getListOrEmpty(TAG_PIECES);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag pieceTag = list.getCompoundOrEmpty(i);
            // A name the registry does not know leaves no piece for that entry.
            this.level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(Identifier.parse(pieceTag.getString("enchant").orElse("")))
                    .ifPresent(enchant -> {
                        // Missing blocks default to a single cell at the origin; values are read
                        // in pairs, so an odd trailing value is ignored.
                        int[] blocks = pieceTag.getIntArray("blocks").orElse(new int[]{0, 0});
                        int[][] shape = new int[blocks.length / 2][];
                        for (int block = 0; block < shape.length; block++) {
                            shape[block] = new int[]{blocks[block * 2], blocks[block * 2 + 1]};
                        }
                        Piece piece = new Piece(enchant, pieceTag.getIntOr("level", 1), pieceTag.getIntOr("color", 0), shape);
                        piece.x = pieceTag.getIntOr("x", 0);
                        piece.y = pieceTag.getIntOr("y", 0);
                        // Entries without an id all fall back to 0, and a later one replaces an
                        // earlier one under that key.
                        this.pieces.put(pieceTag.getIntOr("id", 0), piece);
                    });
        }
        // The id lists are read after the pieces, so the filter drops ids whose piece was skipped
        // above.
        readIds(tag, TAG_BENCHED, this.benchedPieces);
        readIds(tag, TAG_PLACED, this.placedPieces);
        // Without stored values, both fall back to the number of pieces loaded.
        this.count = tag.getIntOr(TAG_COUNT, this.pieces.size());
        this.nextId = tag.getIntOr(TAG_NEXT_ID, this.pieces.size());
    }

    public static StoredMatrixSummary readStoredSummary(CompoundTag tag) {
        // Counts stored entries and placed ids as they are, without a registry lookup, so pieces
        // with unknown enchantments still count.
        return new StoredMatrixSummary(tag.getListOrEmpty(TAG_PIECES).size(), tag.getIntArray(TAG_PLACED).orElse(new int[0]).length);
    }

    private void readIds(CompoundTag tag, String key, List<Integer> ids) {
        Arrays.stream(tag.getIntArray(key).orElse(new int[0])).filter(this.pieces::containsKey).forEach(ids::add);
    }

    private static int[] toArray(List<Integer> ids) {
        return ids.stream().mapToInt(Integer::intValue).toArray();
    }

    public record StoredMatrixSummary(int totalPieces, int placedPieces) {
    }

    private record Candidate(Holder<Enchantment> enchant, int level, double weight) {
    }

    public static class Piece {
        public final Holder<Enchantment> enchant;
        /**
         * Raised only by merge, which stops at the enchantment's maximum.
         */
        public int level;
        // RGB color the screen draws the cells in.
        public final int color;
        // Cell offsets {x, y} from the piece's origin.
        public int[][] blocks;
        // Grid cell of the origin while the piece is placed.
        public int x;
        public int y;

        /**
         * The blocks array is kept as given, not copied.
         */
        public Piece(Holder<Enchantment> enchant, int level, int color, int[][] blocks) {
            this.enchant = enchant;
            this.level = level;
            this.color = color;
            this.blocks = blocks;
        }
    }
}
