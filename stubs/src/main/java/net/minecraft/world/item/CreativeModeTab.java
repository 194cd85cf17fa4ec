// Stand-in for Minecraft's CreativeModeTab: only its registry keys (CreativeModeTabs) are used here.
package net.minecraft.world.item;

public final class CreativeModeTab {
    private CreativeModeTab() {}
}
