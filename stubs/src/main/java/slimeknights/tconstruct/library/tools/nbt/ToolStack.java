// Stand-in for Tinkers' ToolStack: a tool's definition, materials and modifiers, kept in the stack's NBT
// ("tic_materials": list of {id}, "tic_modifiers": list of {name, level}).
package slimeknights.tconstruct.library.tools.nbt;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import slimeknights.tconstruct.library.materials.definition.MaterialVariant;
import slimeknights.tconstruct.library.materials.definition.MaterialVariantId;
import slimeknights.tconstruct.library.modifiers.ModifierId;
import slimeknights.tconstruct.library.tools.definition.ToolDefinition;
import slimeknights.tconstruct.library.tools.item.IModifiable;

public final class ToolStack {
    static final String MATERIALS = "tic_materials";
    static final String MODIFIERS = "tic_modifiers";

    private final ItemStack stack;

    private ToolStack(ItemStack stack) {
        this.stack = stack;
    }

    public static ToolStack from(ItemStack stack) {
        return new ToolStack(stack);
    }

    public ToolDefinition getDefinition() {
        return stack.m_41720_() instanceof IModifiable tool ? tool.getToolDefinition() : ToolDefinition.EMPTY;
    }

    public MaterialNBT getMaterials() {
        List<MaterialVariant> materials = new ArrayList<>();
        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            // Materials are read as compounds holding an "id" string, while Tinkers stores this
            // list as plain strings.
            ListTag list = tag.m_128437_(MATERIALS, 10);
            for (int i = 0; i < list.size(); i++) {
                materials.add(new MaterialVariant(new MaterialVariantId(list.m_128728_(i).m_128461_("id"))));
            }
        }
        return new MaterialNBT(materials);
    }

    public int getModifierLevel(ModifierId modifier) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return 0;
        ListTag list = tag.m_128437_(MODIFIERS, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            if (entry.m_128461_("name").equals(modifier.toString())) return entry.m_128451_("level");
        }
        return 0;
    }

    /** Host-only: sets the tool's materials, one per part. */
    public ToolStack setMaterials(MaterialVariantId... materials) {
        ListTag list = new ListTag();
        for (MaterialVariantId id : materials) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("id", id.toString());
            list.add(entry);
        }
        stack.m_41784_().m_128365_(MATERIALS, list);
        return this;
    }

    /** Host-only: adds a modifier at the given level. */
    public ToolStack addModifier(ModifierId modifier, int level) {
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("name", modifier.toString());
        entry.m_128405_("level", level);
        CompoundTag tag = stack.m_41784_();
        // Appends without merging, so a repeated modifier reads back its first level, whereas
        // Tinkers' addModifier sums the levels and rebuilds stats.
        ListTag list = tag.m_128437_(MODIFIERS, 10);
        list.add(entry);
        tag.m_128365_(MODIFIERS, list);
        return this;
    }
}
