// Stand-in for Minecraft's RegistryAccess: a token passed to recipe result methods (registries live in ForgeRegistries).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    /** EMPTY */
    RegistryAccess f_243945_ = new RegistryAccess() {
        @Override
        public String toString() { return "RegistryAccess.EMPTY"; }
    };
}
