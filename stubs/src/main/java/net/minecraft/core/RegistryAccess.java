// Stand-in for Minecraft's RegistryAccess: a token passed to recipe result methods (registries live in ForgeRegistries).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    /** EMPTY */
    Frozen f_243945_ = new Frozen() {
        @Override
        public String toString() { return "RegistryAccess.EMPTY"; }
    };

    // Stand-in for Minecraft's RegistryAccess.Frozen: registries that no longer change.
    interface Frozen extends RegistryAccess {
    }
}
