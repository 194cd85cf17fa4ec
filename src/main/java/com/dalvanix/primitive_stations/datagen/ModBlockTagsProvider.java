/*
 * Generates block tag data for the primitive_stations namespace during data generation. The
 * constructor passes that mod id to the Forge BlockTagsProvider, and m_6577_ fills four vanilla
 * BlockTags entries with the mod's blocks, read from their ModBlocks registry objects.
 */
package com.dalvanix.primitive_stations.datagen;

import com.dalvanix.primitive_stations.block.ModBlocks;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.tags.BlockTags;
import net.minecraftforge.common.data.BlockTagsProvider;
import net.minecraftforge.common.data.ExistingFileHelper;

public class ModBlockTagsProvider extends BlockTagsProvider {

    public ModBlockTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider, ExistingFileHelper existingFileHelper) {
        super(output, lookupProvider, "primitive_stations", existingFileHelper);
    }


    @Override
    protected void m_6577_(HolderLookup.Provider pProvider) {

        // Each chain opens one tag with m_206424_ and adds blocks to it with m_255245_. The get()
        // calls need the ModBlocks entries to be registered already when this runs.
        this.m_206424_(BlockTags.f_144282_)
                .m_255245_(ModBlocks.stone_anvil.get())
                .m_255245_(ModBlocks.stone_anvil_chipped.get())
                .m_255245_(ModBlocks.stone_anvil_damaged.get())
                .m_255245_(ModBlocks.soul_anchor.get())
                .m_255245_(ModBlocks.creeper_ward.get())
                .m_255245_(ModBlocks.amphora.get())
                .m_255245_(ModBlocks.workshop_core.get());

        this.m_206424_(BlockTags.f_144280_)
                .m_255245_(ModBlocks.crafting_bench.get())
                .m_255245_(ModBlocks.shelf.get());


        // soul_anchor and creeper_ward were also added to the first tag, so each sits under two
        // tags; the three anvil variants below are likewise listed twice.
        this.m_206424_(BlockTags.f_144283_)
                .m_255245_(ModBlocks.soul_anchor.get())
                .m_255245_(ModBlocks.creeper_ward.get());


        this.m_206424_(BlockTags.f_144286_)
                .m_255245_(ModBlocks.stone_anvil.get())
                .m_255245_(ModBlocks.stone_anvil_chipped.get())
                .m_255245_(ModBlocks.stone_anvil_damaged.get());

    }




}
