/*
 * Declares the mod's block entity types through a Forge DeferredRegister tied to the
 * primitive_stations namespace. Each field registers a supplier that builds a BlockEntityType from
 * a block entity constructor and the blocks allowed to host it. The supplier runs only when the
 * registry event fires, so the ModBlocks lookups inside it need those blocks to be registered by
 * then. Block code reaches each built type through these RegistryObject fields.
 */
package com.dalvanix.primitive_stations.init;

import com.dalvanix.primitive_stations.block.ModBlocks;
import com.dalvanix.primitive_stations.block.entity.AmphoraBlockEntity;
import com.dalvanix.primitive_stations.block.entity.CraftingBenchBlockEntity;
import com.dalvanix.primitive_stations.block.entity.CreeperWardBlockEntity;
import com.dalvanix.primitive_stations.block.entity.ShelfBlockEntity;
import com.dalvanix.primitive_stations.block.entity.SoulAnchorBlockEntity;
import com.dalvanix.primitive_stations.block.entity.StoneAnvilBlockEntity;
import com.dalvanix.primitive_stations.block.entity.WorkshopCoreBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlockEntities {

    /**
     * Entries added here are only held until BLOCK_ENTITIES is registered on the mod event bus.
     * Each registry name string must be unique within this register.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "primitive_stations");


    /**
     * One type serves all three anvil blocks, so chipped and damaged anvils keep the same block
     * entity class as the intact one. A new anvil variant must be added to this list to be counted
     * as valid for this type.
     */
    public static final RegistryObject<BlockEntityType<StoneAnvilBlockEntity>> stone_anvil_BE =
            BLOCK_ENTITIES.register("stone_anvil_be", () ->
                    BlockEntityType.Builder.m_155273_(StoneAnvilBlockEntity::new,
                            ModBlocks.stone_anvil.get(),
                            ModBlocks.stone_anvil_chipped.get(),
                            ModBlocks.stone_anvil_damaged.get()).m_58966_(null));


    /**
     * Each remaining type binds one block to one block entity class. Its registry path is the
     * block name plus _be, as in primitive_stations:crafting_bench_be.
     */
    public static final RegistryObject<BlockEntityType<CraftingBenchBlockEntity>> crafting_bench_BE =
            BLOCK_ENTITIES.register("crafting_bench_be", () ->
                    BlockEntityType.Builder.m_155273_(CraftingBenchBlockEntity::new,
                            ModBlocks.crafting_bench.get()).m_58966_(null));


    public static final RegistryObject<BlockEntityType<SoulAnchorBlockEntity>> soul_anchor_BE =
            BLOCK_ENTITIES.register("soul_anchor_be", () ->
                    BlockEntityType.Builder.m_155273_(SoulAnchorBlockEntity::new,
                            ModBlocks.soul_anchor.get()).m_58966_(null));


    public static final RegistryObject<BlockEntityType<CreeperWardBlockEntity>> creeper_ward_BE =
            BLOCK_ENTITIES.register("creeper_ward_be", () ->
                    BlockEntityType.Builder.m_155273_(CreeperWardBlockEntity::new,
                            ModBlocks.creeper_ward.get()).m_58966_(null));


    public static final RegistryObject<BlockEntityType<AmphoraBlockEntity>> amphora_BE =
            BLOCK_ENTITIES.register("amphora_be", () ->
                    BlockEntityType.Builder.m_155273_(AmphoraBlockEntity::new,
                            ModBlocks.amphora.get()).m_58966_(null));


    public static final RegistryObject<BlockEntityType<ShelfBlockEntity>> shelf_BE =
            BLOCK_ENTITIES.register("shelf_be", () ->
                    BlockEntityType.Builder.m_155273_(ShelfBlockEntity::new,
                            ModBlocks.shelf.get()).m_58966_(null));


    public static final RegistryObject<BlockEntityType<WorkshopCoreBlockEntity>> workshop_core_BE =
            BLOCK_ENTITIES.register("workshop_core_be", () ->
                    BlockEntityType.Builder.m_155273_(WorkshopCoreBlockEntity::new,
                            ModBlocks.workshop_core.get()).m_58966_(null));
}
