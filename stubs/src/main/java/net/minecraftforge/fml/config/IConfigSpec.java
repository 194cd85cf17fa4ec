// Stand-in for Forge's IConfigSpec: a config specification a mod registers (ForgeConfigSpec is one).
package net.minecraftforge.fml.config;

public interface IConfigSpec<T extends IConfigSpec<T>> {
}
