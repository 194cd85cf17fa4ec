// Stand-in for Tinkers' MaterialNBT: a tool's materials, one per part, in part order.
package slimeknights.tconstruct.library.tools.nbt;

import java.util.List;
import slimeknights.tconstruct.library.materials.definition.MaterialVariant;

public record MaterialNBT(List<MaterialVariant> list) {
    public boolean isEmpty() {
        return list.isEmpty();
    }

    public int size() {
        return list.size();
    }

    public MaterialVariant get(int index) {
        return list.get(index);
    }
}
