// Stand-in for Minecraft's CriteriaTriggers: the advancement triggers the mod fires.
package net.minecraft.advancements;

import net.minecraft.advancements.critereon.RecipeCraftedTrigger;

public final class CriteriaTriggers {
    /** RECIPE_CRAFTED */
    public static final RecipeCraftedTrigger f_279543_ = new RecipeCraftedTrigger();

    private CriteriaTriggers() {}
}
