// Stand-in for Minecraft's MenuType: identifies a kind of menu (its registry id comes from ForgeRegistries.MENU_TYPES).
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<CraftingMenu> CRAFTING = new MenuType<>();
}
