// Stand-in for JEI's IIngredientAcceptor: the chainable adders a recipe slot takes its ingredients through.
package mezz.jei.api.gui.builder;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public interface IIngredientAcceptor<THIS extends IIngredientAcceptor<THIS>> {
    THIS addIngredients(Ingredient ingredient);

    THIS addItemStack(ItemStack itemStack);
}
