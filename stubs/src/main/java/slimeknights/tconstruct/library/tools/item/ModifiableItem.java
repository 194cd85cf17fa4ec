// Stand-in for Tinkers' ModifiableItem: a tool item built from parts.
package slimeknights.tconstruct.library.tools.item;

import net.minecraft.world.item.Item;
import slimeknights.tconstruct.library.tools.definition.ToolDefinition;

/**
 * Keeps only its definition, unlike Tinkers', which adds tool behaviour.
 */
public class ModifiableItem extends Item implements IModifiable {
    private final ToolDefinition definition;

    public ModifiableItem(Properties properties, ToolDefinition definition) {
        super(properties);
        this.definition = definition;
    }

    @Override
    public ToolDefinition getToolDefinition() {
        return definition;
    }
}
