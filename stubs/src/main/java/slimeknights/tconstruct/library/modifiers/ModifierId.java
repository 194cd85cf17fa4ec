// Stand-in for Tinkers' ModifierId: the id of a tool modifier.
package slimeknights.tconstruct.library.modifiers;

import net.minecraft.resources.ResourceLocation;

public record ModifierId(ResourceLocation id) {
    @Override
    public String toString() {
        return id.toString();
    }
}
