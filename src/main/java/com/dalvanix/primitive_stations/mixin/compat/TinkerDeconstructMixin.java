package com.dalvanix.primitive_stations.mixin.compat;

import com.dalvanix.primitive_stations.init.ModConfig;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandlerModifiable;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import slimeknights.tconstruct.library.materials.definition.MaterialVariant;
import slimeknights.tconstruct.library.tools.definition.ToolDefinition;
import slimeknights.tconstruct.library.tools.definition.module.material.ToolPartsHook;
import slimeknights.tconstruct.library.tools.item.IModifiable;
import slimeknights.tconstruct.library.tools.nbt.LazyToolStack;
import slimeknights.tconstruct.library.tools.nbt.MaterialNBT;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;
import slimeknights.tconstruct.library.tools.part.IToolPart;

/**
 * When the Tinker's Station has a tool with enough durability left and no valid recipe
 * result, injects a part-deconstruct preview as the crafting result so it can be taken
 * from the output slot.
 *
 * Part selection: controlled by {@link #ps_partIndex}, which advances by one each time the
 * same tool item is placed again after being absent (detected in {@link #onCalcResult}).
 * The index increments with wrapping so repeated placements cycle through parts.
 *
 * {@link #onCraftHead} clears inventory slot 0 so the tool is consumed on deconstruct.
 */
@Mixin(targets = "slimeknights.tconstruct.tables.block.entity.table.TinkerStationBlockEntity", remap = false)
public abstract class TinkerDeconstructMixin {

    @Shadow public abstract LazyToolStack getTool();

    /**
     * True only while the current result is an injected part preview; onCraftHead clears the tool
     * slot only in that case.
     */
    @Unique private boolean ps_deconstructPending = false;

    /**
     * Index into the parts/materials arrays for the current preview.
     * Advances by one each time the same tool is placed again after being absent.
     */
    @Unique private int ps_partIndex = 0;
    /** Number of parts on the tool definition (updated on each result calculation). */
    @Unique private int ps_partCount = 1;
    /** Tool item type from the last calculation — detects when a different tool is placed. */
    @Unique private Item ps_lastToolItem = null;
    /**
     * Whether the tool was present at the last calculation.
     * Used to detect a re-placement so the index advances exactly once per removal
     * rather than on every recalculation.
     */
    @Unique private boolean ps_toolWasPresent = false;

    /**
     * RETURN lets the original result be inspected; the preview replaces only an empty result.
     */
    @Inject(method = "calcResult", at = @At("RETURN"), cancellable = true, remap = false)
    private void onCalcResult(Player player, CallbackInfoReturnable<ItemStack> cir) {
        LazyToolStack lazyTool = getTool();
        // A stack that is not IModifiable counts as no tool, so it also resets the presence flag.
        boolean toolNowPresent = lazyTool != null
                && !lazyTool.getStack().m_41619_()
                && (lazyTool.getStack().m_41720_() instanceof IModifiable);

        if (!toolNowPresent) {
            // No tool: remember it was absent so the next placement of the same tool advances the part.
            ps_toolWasPresent = false;
            ps_deconstructPending = false;
            return;
        }

        ItemStack tool = lazyTool.getStack();
        // Tools are compared by item type only, so a different stack of the same item keeps the
        // index. On re-placement the index wraps at the previous part count, for example 3 parts
        // give 0, 1, 2, 0; Math.max keeps the modulus from ever being 0.
        if (tool.m_41720_() != ps_lastToolItem) {
            // Genuinely new tool type — fresh cycle.
            ps_partIndex = 0;
            ps_lastToolItem = tool.m_41720_();
        } else if (!ps_toolWasPresent) {
            // Tool was removed and re-placed — advance to next part with wrap.
            ps_partIndex = (ps_partIndex + 1) % Math.max(1, ps_partCount);
        }
        ps_toolWasPresent = true;

        // If a valid crafting recipe exists for this tool, leave it alone.
        if (!cir.getReturnValue().m_41619_()) {
            ps_deconstructPending = false;
            return;
        }

        // Only inject preview when remaining durability is at least the configured percentage.
        int maxDamage = tool.m_41776_();
        // Items with no durability never get a preview.
        if (maxDamage <= 0) {
            ps_deconstructPending = false;
            return;
        }
        int minPct = ModConfig.TINKERS_DECONSTRUCT_MIN_DURABILITY_PCT.get();
        // For example, with maxDamage 100 and minPct 25, the preview needs damage of at most 75,
        // which means at least 25% left.
        if (tool.m_41773_() * 100 > maxDamage * (100 - minPct)) {
            ps_deconstructPending = false;
            return;
        }

        ToolStack toolStack = ToolStack.from(tool);
        MaterialNBT materials = toolStack.getMaterials();
        if (materials.isEmpty()) {
            ps_deconstructPending = false;
            return;
        }

        ToolDefinition definition = toolStack.getDefinition();
        List<IToolPart> parts = ToolPartsHook.parts(definition);
        if (parts.isEmpty()) {
            ps_deconstructPending = false;
            return;
        }
        // Stored so the next re-placement wraps at this tool's part count.
        ps_partCount = parts.size();

        // The modulo is applied again because the index may have been advanced against an older
        // part count.
        int idx = ps_partIndex % ps_partCount;
        MaterialVariant material = materials.get(idx);
        ItemStack partItem = parts.get(idx).withMaterial(material.getVariant());
        if (!partItem.m_41619_()) {
            cir.setReturnValue(partItem);
            ps_deconstructPending = true;
        } else {
            ps_deconstructPending = false;
        }
    }

    @Inject(method = "onCraft", at = @At("HEAD"), remap = false)
    private void onCraftHead(Player player, ItemStack result, int amount, CallbackInfo ci) {
        // Ordinary recipe crafts pass through untouched; only taking the injected preview consumes
        // the tool.
        if (!ps_deconstructPending) return;
        // Cleared first so a repeated onCraft call cannot empty the slot twice. The handler must
        // implement IItemHandlerModifiable for the slot to be cleared.
        ps_deconstructPending = false;
        // Clear slot 0 so the tool is consumed when the player takes the result.
        ((BlockEntity) (Object) this).getCapability(ForgeCapabilities.ITEM_HANDLER).ifPresent(handler ->
            ((IItemHandlerModifiable) handler)
                .setStackInSlot(0, ItemStack.f_41583_));
    }
}
