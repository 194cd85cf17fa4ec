// Stand-in for Minecraft's BlockEntityRenderers: the registered providers, and the host's draw call.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BlockEntityRenderers {
    public static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRenderer<?>> RENDERERS = new HashMap<>();

    private BlockEntityRenderers() {}

    public static <T extends BlockEntity> void register(BlockEntityType<? extends T> type,
                                                        BlockEntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
        RENDERERS.remove(type);
    }

    // Host-only: drops the built renderers (a new client builds its own, as a resource reload does).
    public static void reload() {
        RENDERERS.clear();
    }

    // Host-only: draws a block entity with its registered renderer (built once per type) at full
    // brightness; false when its type has none.
    @SuppressWarnings("unchecked")
    public static boolean render(BlockEntity be, float partialTick, PoseStack poseStack, MultiBufferSource buffers) {
        BlockEntityType<?> type = be.m_58903_();
        BlockEntityRendererProvider<?> provider = PROVIDERS.get(type);
        if (provider == null) return false;
        BlockEntityRenderer<BlockEntity> renderer = (BlockEntityRenderer<BlockEntity>) RENDERERS.computeIfAbsent(
                type, t -> provider.m_173570_(new BlockEntityRendererProvider.Context()));
        renderer.m_6922_(be, partialTick, poseStack, buffers, 0xF000F0, OverlayTexture.f_118083_);
        return true;
    }
}
