// Stand-in for Minecraft's BakedModel: the model the item renderer picked for a stack.
package net.minecraft.client.resources.model;

public interface BakedModel {
}
