// Stand-in for JEI's IRecipeSlotsView: the laid-out slots handed to a category's draw.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
