/*
 * Holds the deferred block register for the "primitive_stations" namespace and one RegistryObject
 * per block. Each entry's supplier builds its block only when Forge runs registration. Each
 * RegistryObject is resolved by calling get(), which other classes such as DummyTipiBlock do at
 * runtime to reach the tipi block.
 */
package com.dalvanix.primitive_stations.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlocks
{
    /**
     * BLOCKS must be attached to the mod event bus, or none of these entries are registered and
     * their get() calls fail.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS,
            "primitive_stations");

    /**
     * The three stone anvil entries are separate registrations that share one constructor and
     * differ only by registry name.
     */
    public static final RegistryObject<Block> stone_anvil = BLOCKS.register("stone_anvil", StoneAnvilBlock::new);
    public static final RegistryObject<Block> stone_anvil_chipped = BLOCKS.register("stone_anvil_chipped", StoneAnvilBlock::new);
    public static final RegistryObject<Block> stone_anvil_damaged = BLOCKS.register("stone_anvil_damaged", StoneAnvilBlock::new);
    public static final RegistryObject<Block> crafting_bench = BLOCKS.register("crafting_bench", CraftingBenchBlock::new);
    public static final RegistryObject<Block> soul_anchor = BLOCKS.register("soul_anchor", SoulAnchorBlock::new);
    public static final RegistryObject<Block> creeper_ward = BLOCKS.register("creeper_ward", CreeperWardBlock::new);
    public static final RegistryObject<Block> amphora = BLOCKS.register("amphora", AmphoraBlock::new);
    public static final RegistryObject<Block> shelf = BLOCKS.register("shelf", ShelfBlock::new);

    /**
     * The tipi and its dummy are built from the same sound and 0.5 strength settings. The dummy's
     * properties add one further setting, m_222994_.
     */
    public static final RegistryObject<Block> tipi = BLOCKS.register("tipi", () -> new TipiBlock(
            BlockBehaviour.Properties.m_284310_()
            .m_60918_(SoundType.f_56745_)
            .m_60978_(0.5f)
            .m_60955_())
    );

    public static final RegistryObject<Block> dummy_tipi = BLOCKS.register("dummy_tipi", () -> new DummyTipiBlock(
            BlockBehaviour.Properties.m_284310_()
            .m_60918_(SoundType.f_56745_)
            .m_60978_(.5f)
            .m_60955_()
            .m_222994_())
    );

    public static final RegistryObject<Block> workshop_core = BLOCKS.register("workshop_core", WorkshopCoreBlock::new);
}
