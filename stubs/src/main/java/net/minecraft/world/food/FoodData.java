// Stand-in for Minecraft's FoodData: keeps the exhaustion a player builds up.
package net.minecraft.world.food;

public class FoodData {
    public float exhaustionLevel;

    public void m_38703_(float exhaustion) {
        exhaustionLevel = Math.min(exhaustionLevel + exhaustion, 40.0F);
    }
}
