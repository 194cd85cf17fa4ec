// Stand-in for Tinkers' MaterialVariantId: a material id such as "tconstruct:iron".
package slimeknights.tconstruct.library.materials.definition;

public record MaterialVariantId(String id) {
    @Override
    public String toString() {
        return id;
    }
}
