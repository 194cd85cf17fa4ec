// Stand-in for Tinkers' IToolPart: a part item that can be made of a material.
package slimeknights.tconstruct.library.tools.part;

import net.minecraft.world.item.ItemStack;
import slimeknights.tconstruct.library.materials.definition.MaterialVariantId;

public interface IToolPart {
    ItemStack withMaterial(MaterialVariantId material);
}
