/*
 * Routes the vanilla enchanting table block to the matrix enchanting code by injecting at the head
 * of four EnchantingTableBlock methods. Block entity creation, empty-hand use and particle
 * animation always hand off to the matrix classes and skip the vanilla body. getTicker overrides
 * only for the matrix block entity type.
 */
package welbenor.matrixenchanting.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EnchantingTableBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import welbenor.matrixenchanting.MatrixEnchanting;
import welbenor.matrixenchanting.block.MatrixEnchantingTableLogic;
import welbenor.matrixenchanting.block.entity.MatrixEnchantingTableBlockEntity;

@Mixin(EnchantingTableBlock.class)
public class EnchantingTableBlockMixin {
    @Inject(method = "newBlockEntity", at = @At("HEAD"), cancellable = true)
    private void matrixEnchanting$createVanillaMatrixBlockEntity(BlockPos pos, BlockState state, CallbackInfoReturnable<BlockEntity> cir) {
        // Setting a return value on the cancellable callback skips the vanilla body, so every
        // enchanting table gets a MatrixEnchantingTableBlockEntity instead of the vanilla one; the
        // ticker below and the screen handler's block entity lookup rely on that type.
        cir.setReturnValue(new MatrixEnchantingTableBlockEntity(pos, state));
    }

    @Inject(method = "getTicker", at = @At("HEAD"), cancellable = true)
    private <T extends BlockEntity> void matrixEnchanting$getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType, CallbackInfoReturnable<BlockEntityTicker<T>> cir) {
        // This only matches because newBlockEntity below hands out the matrix block entity for
        // every enchanting table. It ticks on both sides; other block entity types fall through to
        // the vanilla getTicker.
        if (blockEntityType == MatrixEnchanting.MATRIX_ENCHANTER_BLOCK_ENTITY) {
            // The cast holds because the type check above limits this ticker to the matrix block
            // entity type.
            cir.setReturnValue((tickerLevel, tickerPos, tickerState, blockEntity) -> MatrixEnchantingTableBlockEntity.tick(tickerLevel, tickerPos, tickerState, (MatrixEnchantingTableBlockEntity) blockEntity));
        }
    }

    @Inject(method = "useWithoutItem", at = @At("HEAD"), cancellable = true)
    private void matrixEnchanting$openMatrixMenu(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult, CallbackInfoReturnable<InteractionResult> cir) {
        // MatrixEnchantingTableLogic decides the whole empty-hand interaction, including the
        // result returned, and the vanilla body never runs.
        cir.setReturnValue(MatrixEnchantingTableLogic.useWithoutItem(state, level, pos, player, hitResult));
    }

    @Inject(method = "animateTick", at = @At("HEAD"), cancellable = true)
    private void matrixEnchanting$animateTick(BlockState state, Level level, BlockPos pos, RandomSource random, CallbackInfo ci) {
        MatrixEnchantingTableLogic.animateTick(state, level, pos, random);
        // A void callback has no return value to set, so the cancel is what stops the vanilla
        // particles from also spawning after the custom ones.
        ci.cancel();
    }
}
