package com.dalvanix.primitive_stations.block.entity;

import com.dalvanix.primitive_stations.registry.BlockRangeRegistry;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Template Method base for block entities that occupy a slot in the {@link BlockRangeRegistry}.
 *
 * <p>Subclasses provide the per-type knowledge (UUID, registry, range and tier suppliers,
 * consume callback) and get registration/unregistration driven by the BE lifecycle hooks
 * ({@code onLoad}, {@code m_6339_}, {@code m_7651_}).
 */
public abstract class RangeRegisteredBlockEntity extends BlockEntity {
    protected RangeRegisteredBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    // Subclass contract
    protected abstract UUID registryUuid();
    protected abstract BlockRangeRegistry rangeRegistry();
    protected abstract Supplier<Integer> rangeSupplier();
    protected abstract Supplier<Integer> tierSupplier();

    /**
     * Optional callback handed to the registry on registration.
     * Return {@code null} if nothing should happen.
     */
    @Nullable
    protected abstract Runnable onConsumeCallback();

    // Lifecycle
    @Override
    public void onLoad() {
        super.onLoad();
        // Both onLoad and m_6339_ call this, so it can run more than once for one block entity.
        // registryUuid() must return the same value every time so that the unregister in m_7651_
        // matches.
        registerWithRangeRegistry();
    }

    @Override
    public void m_6339_() {
        super.m_6339_();
        registerWithRangeRegistry();
    }

    @Override
    public void m_7651_() {
        super.m_7651_();
        // Unregisters by UUID with no f_58857_ or m_5776_ check, unlike registration.
        rangeRegistry().unregister(registryUuid());
    }

    // Internal
    private void registerWithRangeRegistry() {
        // Registration only happens when f_58857_ is set and m_5776_() is false.
        if (this.f_58857_ != null && !this.f_58857_.m_5776_()) {
            // Position, range and tier are passed as suppliers, so the registry reads current
            // values whenever it calls them rather than a snapshot taken here.
            rangeRegistry().register(
                    registryUuid(),
                    this.f_58857_.m_46472_(),
                    this::m_58899_,
                    rangeSupplier(),
                    tierSupplier(),
                    onConsumeCallback()
            );
        }
    }
}
