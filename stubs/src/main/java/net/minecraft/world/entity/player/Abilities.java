// Stand-in for Minecraft's Abilities: the player's creative build flag.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35937_;
}
