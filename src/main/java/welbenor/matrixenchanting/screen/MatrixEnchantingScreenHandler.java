/*
 * Menu for the matrix enchanting table: three table slots (item to enchant, lapis, output), then
 * the 27 main and 9 hotbar player slots, plus three synced ints for charge, bookshelf power and
 * enchantability. With a MatrixEnchantingTableBlockEntity, the block entity is the slot container,
 * its fields back the synced ints, and it handles button operations and output pickup. Without one
 * (the two-argument constructor, or a position holding no matrix table), clicks are refused and
 * the display getters fall back to what the slots hold. Screen buttons send a single int packed by
 * encodeOperation and unpacked in clickMenuButton.
 */
package welbenor.matrixenchanting.screen;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantable;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;

import welbenor.matrixenchanting.MatrixEnchanting;
import welbenor.matrixenchanting.block.entity.MatrixEnchantingTableBlockEntity;
import welbenor.matrixenchanting.enchanting.EnchantmentMatrix;

public class MatrixEnchantingScreenHandler extends AbstractContainerMenu {
    /**
     * Indices into the three-int ContainerData; createData's switch and the getters below must use
     * the same numbering.
     */
    private static final int DATA_CHARGE = 0;
    private static final int DATA_POWER = 1;
    private static final int DATA_ENCHANTABILITY = 2;

    private final Container container;
    private final ContainerData data;
    private final Level level;
    /**
     * Not final because two constructors set it after delegating; null means button clicks are
     * refused, stillValid is false and the display getters fall back to slot contents.
     */
    private MatrixEnchantingTableBlockEntity enchanter;

    public MatrixEnchantingScreenHandler(int syncId, Inventory playerInventory) {
        // The slots sit on an empty SimpleContainer and the ints on a plain SimpleContainerData
        // that only receives synced values; enchanter stays null.
        this(syncId, playerInventory, new SimpleContainer(MatrixEnchanting.CONTAINER_SIZE), new SimpleContainerData(3));
    }

    public MatrixEnchantingScreenHandler(int syncId, Inventory playerInventory, BlockPos pos) {
        // Each helper repeats the block entity lookup at pos; if no matrix table is there, this
        // behaves like the two-argument constructor.
        this(syncId, playerInventory, resolveContainer(playerInventory, pos), resolveData(playerInventory, pos));
        this.enchanter = resolveEnchanter(playerInventory, pos);
    }

    public MatrixEnchantingScreenHandler(int syncId, Inventory playerInventory, MatrixEnchantingTableBlockEntity blockEntity) {
        // The block entity is itself the Container, so slot changes go straight into it.
        this(syncId, playerInventory, blockEntity, createData(blockEntity));
        this.enchanter = blockEntity;
    }

    private static MatrixEnchantingTableBlockEntity resolveEnchanter(Inventory playerInventory, BlockPos pos) {
        return playerInventory.player.level().getBlockEntity(pos) instanceof MatrixEnchantingTableBlockEntity enchanter ? enchanter : null;
    }

    private static Container resolveContainer(Inventory playerInventory, BlockPos pos) {
        MatrixEnchantingTableBlockEntity enchanter = resolveEnchanter(playerInventory, pos);
        return enchanter != null ? enchanter : new SimpleContainer(MatrixEnchanting.CONTAINER_SIZE);
    }

    private static ContainerData resolveData(Inventory playerInventory, BlockPos pos) {
        MatrixEnchantingTableBlockEntity enchanter = resolveEnchanter(playerInventory, pos);
        return enchanter != null ? createData(enchanter) : new SimpleContainerData(3);
    }

    /**
     * The view reads and writes the block entity's fields live instead of copying them, so
     * addDataSlots syncs whatever the block entity currently holds; unknown indices read as 0 and
     * writes to them are ignored.
     */
    private static ContainerData createData(MatrixEnchantingTableBlockEntity blockEntity) {
        return new ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    case DATA_CHARGE -> blockEntity.charge;
                    case DATA_POWER -> blockEntity.bookshelfPower;
                    case DATA_ENCHANTABILITY -> blockEntity.enchantability;
                    default -> 0;
                };
            }

            @Override
            public void set(int index, int value) {
                switch (index) {
                    case DATA_CHARGE -> blockEntity.charge = value;
                    case DATA_POWER -> blockEntity.bookshelfPower = value;
                    case DATA_ENCHANTABILITY -> blockEntity.enchantability = value;
                }
            }

            @Override
            public int getCount() {
                return 3;
            }
        };
    }

    private MatrixEnchantingScreenHandler(int syncId, Inventory playerInventory, Container blockContainer, ContainerData trackedData) {
        super(MatrixEnchanting.MATRIX_ENCHANTING_MENU, syncId);
        // Both checks throw if the container has fewer than CONTAINER_SIZE slots or the data fewer
        // than three ints.
        checkContainerSize(blockContainer, MatrixEnchanting.CONTAINER_SIZE);
        checkContainerDataCount(trackedData, 3);
        this.container = blockContainer;
        this.data = trackedData;
        this.level = playerInventory.player.level();

        blockContainer.startOpen(playerInventory.player);

        // getSlot and slots.get are called with INPUT_SLOT and LAPIS_SLOT, and quickMoveStack
        // sends lapis to menu slot 1, so these three table slots must stay first and in this
        // order.
        this.addSlot(new Slot(blockContainer, MatrixEnchanting.INPUT_SLOT, 15, 20) {
            @Override
            public int getMaxStackSize() {
                return 1;
            }

            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(Items.BOOK) || stack.isEnchantable();
            }
        });
        this.addSlot(new Slot(blockContainer, MatrixEnchanting.LAPIS_SLOT, 15, 44) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(Items.LAPIS_LAZULI);
            }
        });
        this.addSlot(new Slot(blockContainer, MatrixEnchanting.OUTPUT_SLOT, 59, 32) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                MatrixEnchantingTableBlockEntity blockEntity = MatrixEnchantingScreenHandler.this.getEnchanter();
                if (blockEntity != null) {
                    // The block entity finishes the enchant before the vanilla pickup handling
                    // runs; with no block entity the item is taken without it.
                    blockEntity.finishEnchanting(player, stack);
                }
                super.onTake(player, stack);
            }
        });

        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 9; ++column) {
                // Player inventory indexes 9–35 form the main grid in 18-pixel cells; the hotbar
                // (indexes 0–8) follows at y 142.
                this.addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
            }
        }

        for (int column = 0; column < 9; ++column) {
            this.addSlot(new Slot(playerInventory, column, 8 + column * 18, 142));
        }

        this.addDataSlots(trackedData);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        MatrixEnchantingTableBlockEntity blockEntity = this.getEnchanter();
        if (blockEntity == null) {
            return false;
        }

        // Unpack the fields written by encodeOperation
        int operation = id & 7;
        int arg0 = (id >> 3) & 1023;
        int arg1 = (id >> 13) & 1023;
        int arg2 = (id >> 23) & 511;
        // For id 8388650 this yields operation 2, arg0 5, arg1 0 and arg2 1; the block entity
        // decides what each operation means and whether the click succeeds.
        return blockEntity.onOperation(player, operation, arg0, arg1, arg2);
    }

    @Override
    public boolean stillValid(Player player) {
        MatrixEnchantingTableBlockEntity blockEntity = this.getEnchanter();
        // A menu without a block entity is never valid; otherwise the block entity's own check
        // decides.
        return blockEntity != null && blockEntity.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack original = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = slot.getItem();
        original = stack.copy();
        // Items from a table slot go to the player slots, filled from the last slot backwards, so
        // the hotbar comes first.
        if (index < MatrixEnchanting.CONTAINER_SIZE) {
            if (!this.moveItemStackTo(stack, MatrixEnchanting.CONTAINER_SIZE, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (stack.is(Items.LAPIS_LAZULI)) {
            // Lapis may only go into menu slot 1, the lapis slot.
            if (!this.moveItemStackTo(stack, 1, 2, false)) {
                return ItemStack.EMPTY;
            }
        } else if (stack.is(Items.BOOK) || stack.isEnchantable()) {
            if (this.slots.get(MatrixEnchanting.INPUT_SLOT).hasItem()) {
                return ItemStack.EMPTY;
            }

            // Only one item is split off into the empty input slot, matching its stack limit of 1;
            // the rest stays in the source slot.
            this.slots.get(MatrixEnchanting.INPUT_SLOT).set(stack.split(1));
        } else {
            return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        // An unchanged count reports that nothing moved, which ends the caller's repeated
        // shift-click moves.
        if (stack.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }

        // Because onTake runs on the source slot, shift-clicking the output slot also triggers
        // finishEnchanting.
        slot.onTake(player, stack);
        return original;
    }

    public MatrixEnchantingTableBlockEntity getEnchanter() {
        return this.enchanter;
    }

    public EnchantmentMatrix getDisplayedMatrix() {
        MatrixEnchantingTableBlockEntity blockEntity = this.getEnchanter();
        // A matrix held by the block entity wins; otherwise a new matrix is built from the input
        // item on every call, restoring any matrix stored on the item.
        if (blockEntity != null && blockEntity.matrix != null) {
            return blockEntity.matrix;
        }

        if (this.level == null) {
            return null;
        }

        ItemStack input = this.getSlot(MatrixEnchanting.INPUT_SLOT).getItem();
        if (input.isEmpty() || (!input.isEnchantable() && !input.is(Items.BOOK))) {
            return null;
        }

        EnchantmentMatrix matrix = new EnchantmentMatrix(input, this.level);
        if (MatrixEnchantingTableBlockEntity.hasStoredMatrix(input)) {
            matrix.readFromNbt(MatrixEnchantingTableBlockEntity.getStoredMatrixTag(input));
        }
        return matrix;
    }

    public Map<Enchantment, Integer> getInfluences() {
        MatrixEnchantingTableBlockEntity blockEntity = this.getEnchanter();
        // Returns the block entity's own map, not a copy, or an empty immutable map when there is
        // no block entity.
        return blockEntity == null ? Map.of() : blockEntity.influences;
    }

    public int getCharge() {
        return this.data.get(DATA_CHARGE);
    }

    public int getDisplayedCharge() {
        int charge = this.getCharge();
        if (charge > 0) {
            return charge;
        }

        // With charge 0 and lapis in its slot, CHARGE_PER_LAPIS is shown as a preview; with no
        // lapis it shows 0.
        return this.getSlot(MatrixEnchanting.LAPIS_SLOT).hasItem() ? MatrixEnchanting.CHARGE_PER_LAPIS : 0;
    }

    public int getBookshelfPower() {
        return this.data.get(DATA_POWER);
    }

    public int getEnchantability() {
        // A synced value of 0 falls back to the input item's ENCHANTABLE component, or 0 if the
        // slot is empty or the item has none.
        int enchantability = this.data.get(DATA_ENCHANTABILITY);
        if (enchantability > 0) {
            return enchantability;
        }

        ItemStack input = this.getSlot(MatrixEnchanting.INPUT_SLOT).getItem();
        Enchantable enchantable = input.get(DataComponents.ENCHANTABLE);
        return !input.isEmpty() && enchantable != null ? enchantable.value() : 0;
    }

    // Packs an operation (3 bits) and three arguments (10, 10 and 9 bits) into one button id
    public static int encodeOperation(int operation, int arg0, int arg1, int arg2) {
        // Example: encodeOperation(2, 5, 0, 1) = 2 | 40 (5 << 3) | 8388608 (1 << 23) = 8388650.
        // Values wider than a field keep only their low bits, so arg0 1024 arrives as 0. arg2 uses
        // bits 23–31, so values of 256 and up set the sign bit and make the id negative, which the
        // masks in clickMenuButton still decode correctly.
        return (operation & 7)
                | ((arg0 & 1023) << 3)
                | ((arg1 & 1023) << 13)
                | ((arg2 & 511) << 23);
    }
}
