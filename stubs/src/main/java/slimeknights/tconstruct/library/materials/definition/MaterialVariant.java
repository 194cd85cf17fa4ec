// Stand-in for Tinkers' MaterialVariant: one material a tool is made of.
package slimeknights.tconstruct.library.materials.definition;

public record MaterialVariant(MaterialVariantId variant) {
    public MaterialVariantId getVariant() {
        return variant;
    }
}
