// Stand-in for JEI's IFocusGroup: the focused ingredients passed to setRecipe (none here).
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
