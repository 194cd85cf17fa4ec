// Stand-in for Minecraft's ItemRenderer: records each item draw (stack, context, pose, light, overlay).
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Matrix4f;

public class ItemRenderer {
    public record ItemModel(Item item, int seed) implements BakedModel {}

    public record Drawn(ItemStack stack, ItemDisplayContext context, boolean leftHand, Matrix4f pose,
                        int light, int overlay, MultiBufferSource buffers, BakedModel model) {}

    public final List<Drawn> drawn = new ArrayList<>();

    public BakedModel m_174264_(ItemStack stack, Level level, LivingEntity entity, int seed) {
        // Ignores level and entity and builds a new record from item and seed, so no property
        // override ever picks another model, unlike Minecraft.
        return new ItemModel(stack.m_41720_(), seed);
    }

    public void m_115143_(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack,
                          MultiBufferSource buffers, int packedLight, int packedOverlay, BakedModel model) {
        if (stack.m_41619_()) return;
        drawn.add(new Drawn(stack.m_41777_(), context, leftHand, new Matrix4f(poseStack.m_85850_().m_252922_()),
                packedLight, packedOverlay, buffers, model));
    }
}
