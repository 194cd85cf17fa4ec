// Stand-in for Tinkers' ToolDefinition: a tool kind and the parts it is built from.
package slimeknights.tconstruct.library.tools.definition;

import java.util.List;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import slimeknights.tconstruct.library.tools.part.IToolPart;

public record ToolDefinition(ResourceLocation id, Supplier<List<IToolPart>> parts) {
    public static final ToolDefinition EMPTY = new ToolDefinition(new ResourceLocation("tconstruct", "empty"), List::of);
}
