/*
 * Runs an enchanting table that keeps an input item, a lapis stack and a computed output, and
 * edits an EnchantmentMatrix tied to the input item. Each tick calls refreshState, which loads the
 * matrix from the input's custom data. It recomputes bookshelf power and per-enchantment
 * influences every 20 game ticks or when matrixDirty is set, refills charge from lapis on the
 * server, and rebuilds the output whenever matrixDirty is set. Player actions arrive through
 * onOperation, which changes the matrix, writes it back onto the input stack and sets matrixDirty
 * so the next refresh rebuilds the output. The nested CandleInfluencer lets lit colored candles
 * boost or dampen enchantments when no block supplies its own influencer.
 */
package welbenor.matrixenchanting.block.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantable;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.EnchantingTableBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import welbenor.matrixenchanting.MatrixEnchanting;
import welbenor.matrixenchanting.api.MatrixEnchantmentInfluencer;
import welbenor.matrixenchanting.enchanting.EnchantmentMatrix;
import welbenor.matrixenchanting.screen.MatrixEnchantingScreenHandler;
import welbenor.matrixenchanting.util.InfluenceLocations;
import welbenor.matrixenchanting.util.MatrixEnchantingInfluences;

public class MatrixEnchantingTableBlockEntity extends EnchantingTableBlockEntity implements Container, MenuProvider, ExtendedMenuProvider<BlockPos> {
    /**
     * Operation codes accepted by onOperation; the meaning of arg0 to arg2 depends on which code
     * is sent.
     */
    public static final int OPER_ADD = 0;
    public static final int OPER_PLACE = 1;
    public static final int OPER_REMOVE = 2;
    public static final int OPER_ROTATE = 3;
    public static final int OPER_MERGE = 4;

    private static final String TAG_MATRIX = "matrix";
    private static final String TAG_CHARGE = "charge";
    /**
     * Must follow DyeColor's declaration order, because CandleInfluencer.getColor uses a candle's
     * index in this list as an index into DyeColor.values().
     */
    private static final List<Block> CANDLES;

    /**
     * Indexed by MatrixEnchanting.INPUT_SLOT, LAPIS_SLOT and OUTPUT_SLOT; the output slot holds
     * only what makeOutput derives from the input.
     */
    private final NonNullList<ItemStack> items = NonNullList.withSize(MatrixEnchanting.CONTAINER_SIZE, ItemStack.EMPTY);
    /**
     * Net influence per enchantment, keyed by the Enchantment value rather than its holder;
     * positive sums boost and negative sums dampen. It is cleared and rebuilt only by
     * updateEnchantPower.
     */
    public final Map<Enchantment, Integer> influences = new HashMap<>();
    /**
     * Null whenever the input is empty or is neither enchantable nor a book; otherwise it belongs
     * to the current input stack.
     */
    public EnchantmentMatrix matrix;
    public int bookshelfPower;
    public int enchantability;
    /**
     * Number of pieces that can still be generated before another lapis is consumed; each
     * non-creative generation spends one.
     */
    public int charge;

    /**
     * Set by every change to the input, the matrix or the loaded data. refreshState consumes it by
     * recomputing power and rebuilding the output, then clears it.
     */
    private boolean matrixDirty;

    public MatrixEnchantingTableBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    /**
     * Returns the mod's registered type instead of the type recorded by the parent constructor, so
     * save data and sync packets identify this entity by that type.
     */
    public BlockEntityType<?> getType() {
        return MatrixEnchanting.MATRIX_ENCHANTER_BLOCK_ENTITY;
    }

    @Override
    public Holder.Reference<BlockEntityType<?>> typeHolder() {
        return MatrixEnchanting.MATRIX_ENCHANTER_BLOCK_ENTITY.builtInRegistryHolder();
    }

    /**
     * The book animation runs only on the client, but the state refresh runs on both sides, so
     * each side keeps its own matrix and power values.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, MatrixEnchantingTableBlockEntity blockEntity) {
        if (level.isClientSide()) {
            EnchantingTableBlockEntity.bookAnimationTick(level, pos, state, blockEntity);
        }
        blockEntity.tickServerAndClient();
    }

    private void tickServerAndClient() {
        // Power is recomputed once per 20 game ticks (game time 40 refreshes, 41 does not), or
        // sooner when matrixDirty is set.
        refreshState(level != null && level.getGameTime() % 20L == 0L);
    }

    /**
     * Forces a full power and influence recompute regardless of the tick counter.
     */
    public void refreshForOpen() {
        refreshState(true);
    }

    /**
     * Returns false without a matrix. On success, commitMatrix stores the matrix on the input
     * stack and, on the server, sets matrixDirty. That is why refreshState(false) still recomputes
     * power and rebuilds the output. setChanged then saves the change and sends it to clients.
     */
    public boolean onOperation(Player player, int operation, int arg0, int arg1, int arg2) {
        if (this.matrix == null) {
            return false;
        }

        boolean changed = switch (operation) {
            case OPER_ADD -> generateAndPay(this.matrix, player);
            case OPER_PLACE -> this.matrix.place(arg0, arg1, arg2);
            case OPER_REMOVE -> this.matrix.remove(arg0);
            case OPER_ROTATE -> this.matrix.rotate(arg0);
            case OPER_MERGE -> this.matrix.merge(arg0, arg1);
            default -> false;
        };

        if (changed) {
            commitMatrix(getItem(MatrixEnchanting.INPUT_SLOT));
            refreshState(false);
            setChanged();
        }

        return changed;
    }

    /**
     * Only the server clears the input; that setItem call drops the matrix and empties the output
     * through refreshState. The stat and the sound do not depend on the side.
     */
    public void finishEnchanting(Player player, ItemStack stack) {
        if (level != null && !level.isClientSide()) {
            setItem(MatrixEnchanting.INPUT_SLOT, ItemStack.EMPTY);
        }
        player.awardStat(Stats.ENCHANT_ITEM);
        if (level != null) {
            // A null player in playSound plays the sound to every nearby listener. The pitch falls
            // in the range 0.9 to 1.0.
            level.playSound(null, worldPosition, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS, 1.0f, level.getRandom().nextFloat() * 0.1f + 0.9f);
        }
    }

    /**
     * Must clear influences first, because getEnchantPowerAt adds to them as a side effect of each
     * position it scores.
     */
    public void updateEnchantPower() {
        ItemStack item = getItem(MatrixEnchanting.INPUT_SLOT);
        influences.clear();

        Enchantable enchantable = item.get(DataComponents.ENCHANTABLE);
        // Enchantability is 0 for an empty input or an item without the ENCHANTABLE component.
        this.enchantability = (!item.isEmpty() && enchantable != null) ? enchantable.value() : 0;

        float power = 0.0f;
        // Scans the eight directions around the table. A direction counts only if isAirGap finds
        // the adjacent column clear.
        for (int z = -1; z <= 1; ++z) {
            for (int x = -1; x <= 1; ++x) {
                if ((x != 0 || z != 0) ) {
                    if(isAirGap(z, x)) {
                        // Each clear direction scores the blocks two steps out at table height and
                        // one block above it. Diagonals also score the two side blocks beside that
                        // corner. For example, x=1,z=1 checks (2,2), (2,1) and (1,2) at both
                        // heights, which is 6 positions. So all clear directions give 4×2 + 4×6 =
                        // 32 positions.
                        power += getEnchantPowerAt(level, this.worldPosition.offset(x * 2, 0, z * 2));
                        power += getEnchantPowerAt(level, this.worldPosition.offset(x * 2, 1, z * 2));
                        if (x != 0 && z != 0) {
                            power += getEnchantPowerAt(level, this.worldPosition.offset(x * 2, 0, z));
                            power += getEnchantPowerAt(level, this.worldPosition.offset(x * 2, 1, z));
                            power += getEnchantPowerAt(level, this.worldPosition.offset(x, 0, z * 2));
                            power += getEnchantPowerAt(level, this.worldPosition.offset(x, 1, z * 2));
                        }
                    }
                }
            }
        }

        // The fractional total is truncated and then capped at MAX_BOOKSHELVES.
        this.bookshelfPower = Math.min((int)power, MatrixEnchanting.MAX_BOOKSHELVES);
    }

    /**
     * The checks run in order: the matrix must allow a piece, then the player's XP must pass, then
     * charge is topped up from lapis before the charge test so an empty charge can refill within
     * the same action. Creative players skip the charge test and pay nothing.
     */
    private boolean generateAndPay(EnchantmentMatrix currentMatrix, Player player) {
        if (!currentMatrix.canGeneratePiece(this.influences, this.bookshelfPower, this.enchantability)) {
            return false;
        }
        if (!currentMatrix.validateXp(player, this.bookshelfPower)) {
            return false;
        }

        boolean creative = player.getAbilities().instabuild;
        this.refillChargeFromLapis();

        if (!creative && this.charge <= 0) {
            return false;
        }
        // The price is read before generatePiece, so the player pays the price quoted before the
        // new piece was added.
        int price = currentMatrix.getNewPiecePrice();
        if (!currentMatrix.generatePiece(this.influences, this.bookshelfPower, getItem(MatrixEnchanting.INPUT_SLOT).is(Items.BOOK), false)) {
            return false;
        }

        if (!creative) {
            player.giveExperienceLevels(-price);
            this.charge = Math.max(this.charge - 1, 0);
        }

        return true;
    }

    /**
     * Runs only on the server. The output is cleared first, so any early return leaves the slot
     * empty.
     */
    private void makeOutput() {
        if (level == null || level.isClientSide()) {
            return;
        }

        this.items.set(MatrixEnchanting.OUTPUT_SLOT, ItemStack.EMPTY);
        ItemStack input = getItem(MatrixEnchanting.INPUT_SLOT);
        if (input.isEmpty() || this.matrix == null || this.matrix.placedPieces.isEmpty()) {
            return;
        }

        ItemStack output = input.copy();
        boolean book = output.is(Items.BOOK);

        Map<Holder<Enchantment>, Integer> enchantments = new HashMap<>();
        // Gathers one level per enchantment from the placed pieces. Pieces that are missing or
        // have no enchantment are skipped.
        for (int pieceId : this.matrix.placedPieces) {
            EnchantmentMatrix.Piece piece = this.matrix.pieces.get(pieceId);
            if (piece == null || piece.enchant == null) {
                continue;
            }

            for (Holder<Enchantment> enchantment : enchantments.keySet()) {
                // A repeated enchantment, or any pair where one lists the other in its exclusive
                // set, aborts the build and leaves no output.
                if (enchantment == piece.enchant
                        || piece.enchant.value().exclusiveSet().contains(enchantment)
                        || enchantment.value().exclusiveSet().contains(piece.enchant)) {
                    return;
                }
            }

            enchantments.put(piece.enchant, piece.level);
        }

        if (book) {
            // Books become a fresh enchanted book, so the stored matrix in the book's custom data
            // is not carried over.
            output = new ItemStack(Items.ENCHANTED_BOOK);
            for (Map.Entry<Holder<Enchantment>, Integer> entry : enchantments.entrySet()) {
                output.enchant(entry.getKey(), entry.getValue());
            }
        } else {
            // Starting from EMPTY replaces any enchantments already on the copied item. The copy
            // then loses its stored matrix, so the finished item carries no editing state.
            ItemEnchantments.Mutable mutableEnchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
            for (Map.Entry<Holder<Enchantment>, Integer> entry : enchantments.entrySet()) {
                mutableEnchantments.set(entry.getKey(), entry.getValue());
            }
            EnchantmentHelper.setEnchantments(output, mutableEnchantments.toImmutable());
            clearStoredMatrix(output);
        }

        this.items.set(MatrixEnchanting.OUTPUT_SLOT, output);
    }

    /**
     * An item that is neither enchantable nor a book drops any matrix. Otherwise a new matrix is
     * built only when none exists or the current target no longer matches the stack by
     * ItemStack.matches. Any matrix saved on the stack is restored into it.
     */
    private void loadMatrix(ItemStack stack) {
        if (!stack.isEnchantable() && !stack.is(Items.BOOK)) {
            if (this.matrix != null) {
                this.matrix = null;
                this.matrixDirty = true;
            }
            return;
        }

        if (this.matrix == null || !ItemStack.matches(this.matrix.target, stack)) {
            this.matrix = new EnchantmentMatrix(stack, level);
            CompoundTag stored = getStoredMatrixTag(stack);
            if (!stored.isEmpty()) {
                this.matrix.readFromNbt(stored);
            }
            this.matrixDirty = true;
        }
    }

    /**
     * Does nothing on the client, and proceeds when level is null. It expects a non-null matrix,
     * which onOperation guarantees. It stores the serialized matrix on the item itself, so the
     * progress travels with the stack.
     */
    private void commitMatrix(ItemStack stack) {
        if (level != null && level.isClientSide()) {
            return;
        }
        CompoundTag matrixTag = new CompoundTag();
        this.matrix.writeToNbt(matrixTag);
        storeMatrixTag(stack, matrixTag);
        this.matrixDirty = true;
    }

    /**
     * Steps run in order: sync the matrix with the input, recompute power if forced or dirty,
     * refill charge on the server, then rebuild the output if dirty. The flag is cleared only
     * after the rebuild, so every step sees the same dirty state.
     */
    private void refreshState(boolean forcePowerRefresh) {
        ItemStack item = getItem(MatrixEnchanting.INPUT_SLOT);
        if (item.isEmpty()) {
            if (this.matrix != null) {
                this.matrix = null;
                this.matrixDirty = true;
            }
            this.enchantability = 0;
        } else {
            loadMatrix(item);
        }

        if (level != null && (forcePowerRefresh || this.matrixDirty)) {
            updateEnchantPower();
        }

        boolean chargeRefilled = false;
        if (level != null && !level.isClientSide()) {
            chargeRefilled = refillChargeFromLapis();
        }

        if (this.matrixDirty) {
            makeOutput();
            this.matrixDirty = false;
        }

        // Only a lapis refill marks the entity changed here. Callers that change items call
        // setChanged themselves.
        if (chargeRefilled) {
            setChanged();
        }
    }

    /**
     * Refills only when charge is exhausted and only on the server. It shrinks the lapis stack in
     * place by one item and adds CHARGE_PER_LAPIS.
     */
    private boolean refillChargeFromLapis() {
        if (level == null || level.isClientSide() || this.charge > 0) {
            return false;
        }

        ItemStack lapis = getItem(MatrixEnchanting.LAPIS_SLOT);
        if (lapis.isEmpty()) {
            return false;
        }

        lapis.shrink(1);
        this.charge += MatrixEnchanting.CHARGE_PER_LAPIS;
        return true;
    }

    /**
     * Checks the block one step toward the direction and the block above it; both must pass
     * isClearForEnchanting.
     */
    private boolean isAirGap(int z, int x) {
        BlockPos test = this.worldPosition.offset(x, 0, z);
        BlockPos testUp = test.above();

        return isClearForEnchanting(test) && isClearForEnchanting(testUp);
    }

    private boolean isClearForEnchanting(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // A position counts as clear if it is empty, water, or a short block by isShortBlock.
        return (level.isEmptyBlock(pos) || state.is(Blocks.WATER) || isShortBlock(level, pos));
    }

    /**
     * When a block has an influencer that affects at least one enchantment, it scores 1 power. Its
     * stack count is added to each boosted enchantment and subtracted from each dampened one. For
     * example, a lit candle group of 3 that boosts X gives influences[X] += 3. An influencer that
     * affects nothing falls through to the enchantment-power tag test.
     */
    private float getEnchantPowerAt(Level world, BlockPos pos) {
        BlockState state = world.getBlockState(pos);

        // add to block influences
        MatrixEnchantmentInfluencer influencer = getInfluencerFromBlock(state, world, pos);
        if (influencer != null) {
            int count = influencer.getInfluenceStack(world, pos, state);
            // Filters the whole enchantment registry once for boosts and once for dampening, at
            // each scored position.
            List<Holder.Reference<Enchantment>> influenced = world.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).listElements()
                    .filter((entry) -> influencer.influencesEnchantment(world, pos, state, entry)).toList();

            List<Holder.Reference<Enchantment>> dampened = world.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).listElements()
                    .filter((entry) -> influencer.dampensEnchantment(world, pos, state, entry)).toList();

            if (!influenced.isEmpty() || !dampened.isEmpty()) {
                for (Holder.Reference<Enchantment> enchantment : influenced) {
                    influences.put(enchantment.value(), influences.getOrDefault(enchantment.value(), 0) + count);
                }
                for (Holder.Reference<Enchantment> enchantment : dampened) {
                    influences.put(enchantment.value(), influences.getOrDefault(enchantment.value(), 0) - count);
                }
                return 1.0f;
            }
        }

        return state.is(BlockTags.ENCHANTMENT_POWER_PROVIDER) ? 1.0f : 0.0f;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // The true argument writes the item list even when every slot is empty.
        ContainerHelper.saveAllItems(output, this.items, true);
        output.putInt(TAG_CHARGE, this.charge);
        if (this.matrix != null) {
            CompoundTag matrixTag = new CompoundTag();
            this.matrix.writeToNbt(matrixTag);
            output.store(TAG_MATRIX, CompoundTag.CODEC, matrixTag);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        ContainerHelper.loadAllItems(input, this.items);
        this.charge = input.getIntOr(TAG_CHARGE, 0);
        // The matrix is not read back here. It is discarded and flagged dirty so the next refresh
        // rebuilds it from the input stack's stored data.
        this.matrix = null;
        this.matrixDirty = true;
    }

    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        // Sends the full saved state, including items, charge and matrix, so the client's
        // loadAdditional sees the same input and rebuilds its matrix from it.
        return saveWithoutMetadata(provider);
    }

    public int getContainerSize() {
        return MatrixEnchanting.CONTAINER_SIZE;
    }

    public boolean isEmpty() {
        for (ItemStack stack : this.items) {
            if (!stack.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public ItemStack getItem(int slot) {
        return this.items.get(slot);
    }

    /**
     * Refreshes only when something was actually taken from the slot.
     */
    public ItemStack removeItem(int slot, int amount) {
        ItemStack removed = ContainerHelper.removeItem(this.items, slot, amount);
        if (!removed.isEmpty()) {
            this.matrixDirty = true;
            refreshState(true);
            setChanged();
        }
        return removed;
    }

    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack removed = ContainerHelper.takeItem(this.items, slot);
        if (!removed.isEmpty()) {
            this.matrixDirty = true;
            refreshState(true);
            setChanged();
        }
        return removed;
    }

    public void setItem(int slot, ItemStack stack) {
        this.items.set(slot, stack);
        // The stack is clamped after being stored, and since it is the same object the stored
        // stack is clamped too. Every call forces a refresh, even when the stack is empty.
        if (stack.getCount() > this.getMaxStackSize(stack)) {
            stack.setCount(this.getMaxStackSize(stack));
        }
        this.matrixDirty = true;
        refreshState(true);
        setChanged();
    }

    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    public boolean canPlaceItem(int slot, ItemStack stack) {
        return switch (slot) {
            // Only books or enchantable items go in the input, and only lapis goes in the lapis
            // slot. The output and any other slot refuse automated insertion.
            case MatrixEnchanting.INPUT_SLOT -> stack.is(Items.BOOK) || stack.isEnchantable();
            case MatrixEnchanting.LAPIS_SLOT -> stack.is(Items.LAPIS_LAZULI);
            default -> false;
        };
    }

    public void clearContent() {
        this.items.clear();
        this.matrixDirty = true;
        refreshState(true);
        setChanged();
    }

    @Override
    public void setChanged() {
        super.setChanged();
        if (level != null) {
            // Flag 3 updates neighbors and sends the block to clients, which delivers
            // getUpdatePacket so the client copy stays in step.
            level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    public AbstractContainerMenu createMenu(int syncId, Inventory inventory, Player player) {
        return new MatrixEnchantingScreenHandler(syncId, inventory, this);
    }

    @Override
    public BlockPos getScreenOpeningData(ServerPlayer player) {
        // The client menu uses this position to find the table.
        return this.worldPosition;
    }

    public Component getDisplayName() {
        return getName();
    }

    public static boolean hasStoredMatrix(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        // copyTag returns a copy, so reading it here cannot alter the stack.
        return customData != null && customData.copyTag().contains(MatrixEnchanting.STACK_MATRIX_KEY);
    }

    public static CompoundTag getStoredMatrixTag(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return new CompoundTag();
        }
        return customData.copyTag().getCompoundOrEmpty(MatrixEnchanting.STACK_MATRIX_KEY);
    }

    /**
     * Because copyTag is a copy, the edited tag is written back with set. The component is removed
     * entirely when the stored matrix was its only entry.
     */
    public static void clearStoredMatrix(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return;
        }

        CompoundTag root = customData.copyTag();
        root.remove(MatrixEnchanting.STACK_MATRIX_KEY);
        if (root.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        }
    }

    /**
     * Merges into any existing custom data instead of replacing it, keeping other keys on the
     * stack.
     */
    private static void storeMatrixTag(ItemStack stack, CompoundTag matrixTag) {
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag();
        root.put(MatrixEnchanting.STACK_MATRIX_KEY, matrixTag);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }

    /**
     * Uses the outline shape. A shape counts as short if it is empty, or if it lies within 3/16 of
     * the floor or the ceiling. A carpet reaching 1/16 (0.0625 ≤ 0.1875) counts as short; a bottom
     * slab reaching 0.5 does not.
     */
    public static boolean isShortBlock(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        VoxelShape shape = state.getShape(level, pos, CollisionContext.empty());
        if (shape.isEmpty()) {
            return true;
        }

        AABB bounds = shape.bounds();
        float threshold = 3.0f / 16.0f;

        return (bounds.minY == 0.0 && bounds.maxY <= threshold) || (bounds.maxY == 1.0 && bounds.minY >= 1.0f - threshold);
    }

    /**
     * A block that implements the interface wins. Otherwise candle logic applies, which returns
     * null for anything other than a lit colored candle.
     */
    public static MatrixEnchantmentInfluencer getInfluencerFromBlock(BlockState state, Level world, BlockPos pos) {
        if (state.getBlock() instanceof MatrixEnchantmentInfluencer influencer) {
            return influencer;
        } else {
            return CandleInfluencer.forBlock(state, world, pos);
        }
    }

    static {
        CANDLES = List.of(
                Blocks.WHITE_CANDLE, Blocks.ORANGE_CANDLE, Blocks.MAGENTA_CANDLE, Blocks.LIGHT_BLUE_CANDLE,
                Blocks.YELLOW_CANDLE, Blocks.LIME_CANDLE, Blocks.PINK_CANDLE, Blocks.GRAY_CANDLE,
                Blocks.LIGHT_GRAY_CANDLE, Blocks.CYAN_CANDLE, Blocks.PURPLE_CANDLE, Blocks.BLUE_CANDLE,
                Blocks.BROWN_CANDLE, Blocks.GREEN_CANDLE, Blocks.RED_CANDLE, Blocks.BLACK_CANDLE);
    }

    /**
     * The inverted flag swaps the boost and dampen lists for the candle's color.
     */
    private record CandleInfluencer(boolean inverted) implements MatrixEnchantmentInfluencer {
        private static final CandleInfluencer NORMAL = new CandleInfluencer(false);
        private static final CandleInfluencer INVERTED = new CandleInfluencer(true);

        private static CandleInfluencer forBlock(BlockState blockState, Level world, BlockPos pos) {
            // A plain uncolored candle is not in CANDLES, so it gives no influencer.
            if (CANDLES.contains(blockState.getBlock()) && blockState.getValue(CandleBlock.LIT)) {
                BlockPos belowPos = pos.below();
                BlockState below = world.getBlockState(belowPos);

                // A candle is inverted when it sits directly on a soul fire base block, or on an
                // enchantment power provider that itself rests on one.
                if (below.is(BlockTags.SOUL_FIRE_BASE_BLOCKS)) {
                    return INVERTED;
                } else if (below.is(BlockTags.ENCHANTMENT_POWER_PROVIDER)) {
                    BlockPos secondBelowPos = belowPos.below();
                    if (world.getBlockState(secondBelowPos).is(BlockTags.SOUL_FIRE_BASE_BLOCKS)) {
                        return INVERTED;
                    }
                }
                return NORMAL;
            }
            return null;
        }

        @Override
        public int getEnchantmentInfluenceColor(BlockGetter world, BlockPos pos, BlockState state) {
            return getColor(state).getTextureDiffuseColor();
        }

        @Override
        public ParticleOptions getExtraParticleOptions(BlockGetter world, BlockPos pos, BlockState state) {
            // Soul particles appear only for inverted candles; a normal candle returns no extra
            // particle.
            return this.inverted ? ParticleTypes.SOUL : null;
        }

        @Override
        public double getExtraParticleChance(BlockGetter world, BlockPos pos, BlockState state) {
            return 0.25;
        }

        @Override
        public int getInfluenceStack(BlockGetter world, BlockPos pos, BlockState state) {
            // The influence equals the number of candles in the block, but only while they are
            // lit.
            return state.getValue(CandleBlock.LIT) ? state.getValue(CandleBlock.CANDLES) : 0;
        }

        @Override
        public boolean influencesEnchantment(BlockGetter world, BlockPos pos, BlockState state, Holder<Enchantment> enchantment) {
            InfluenceLocations influence = MatrixEnchantingInfluences.get(getColor(state));

            List<Identifier> ids = (this.inverted) ? influence.dampen() : influence.boost();

            // The holder's registered name is parsed back into an Identifier so it can be compared
            // with the configured list for this color.
            return ids.contains(Identifier.parse(enchantment.getRegisteredName()));
        }

        @Override
        public boolean dampensEnchantment(BlockGetter world, BlockPos pos, BlockState state, Holder<Enchantment> enchantment) {
            InfluenceLocations influence = MatrixEnchantingInfluences.get(getColor(state));

            List<Identifier> ids = (this.inverted) ? influence.boost() : influence.dampen();

            return ids.contains(Identifier.parse(enchantment.getRegisteredName()));
        }

        private DyeColor getColor(BlockState state) {
            // The index is always valid here, because forBlock only creates influencers for blocks
            // in CANDLES.
            return DyeColor.values()[CANDLES.indexOf(state.getBlock())];
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (this.level != null) {
            // The input and lapis are dropped before the parent's removal steps run; the output only shows
            // what makeOutput built from the input, so it is not.
            this.items.set(MatrixEnchanting.OUTPUT_SLOT, ItemStack.EMPTY);
            // Drops every non-empty slot at the table's position; the output was cleared just
            // above, so it is not dropped.
            Containers.dropContents(this.level, pos, this);
        }
        super.preRemoveSideEffects(pos, state);
    }
}
