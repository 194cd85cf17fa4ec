// Stand-in for JEI's runtime: finds @JeiPlugin classes, runs their registration and keeps what they registered.
package mezz.jei.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public final class JeiRuntime implements IRecipeCategoryRegistration, IRecipeRegistration,
        IRecipeCatalystRegistration, IJeiHelpers, IGuiHelper {

    public final List<IModPlugin> plugins = new ArrayList<>();
    public final Map<ResourceLocation, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    public final Map<ResourceLocation, List<Object>> recipes = new LinkedHashMap<>();
    public final Map<ResourceLocation, List<ItemStack>> catalysts = new LinkedHashMap<>();

    /** Finds the plugins in the classpath roots that hold a META-INF/mods.toml and runs them. */
    public static JeiRuntime load() throws IOException {
        Set<Path> roots = new LinkedHashSet<>();
        // Plugin roots here are classpath entries holding a mods.toml, either a jar or the
        // directory two levels above a loose file, not the loaded mod list JEI works from.
        for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("META-INF/mods.toml"))) {
            String s = url.toString();
            if (s.startsWith("jar:file:")) {
                roots.add(Paths.get(java.net.URI.create(s.substring(4, s.indexOf("!/")))));
            } else if (s.startsWith("file:")) {
                roots.add(Paths.get(java.net.URI.create(s)).getParent().getParent());
            }
        }
        return load(roots);
    }

    /** Finds the @JeiPlugin classes under the given class directories or jars and runs them. */
    public static JeiRuntime load(Iterable<Path> roots) throws IOException {
        JeiRuntime runtime = new JeiRuntime();
        for (Path root : roots) {
            // Candidates are classes whose bytes contain the JeiPlugin descriptor, confirmed by
            // reflection, whereas JEI takes annotated classes from Forge's mod scan data.
            for (String name : findPluginClasses(root)) {
                try {
                    Class<?> cls = Class.forName(name, true, JeiRuntime.class.getClassLoader());
                    if (cls.isAnnotationPresent(JeiPlugin.class) && IModPlugin.class.isAssignableFrom(cls)) {
                        runtime.plugins.add((IModPlugin) cls.getDeclaredConstructor().newInstance());
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create JEI plugin " + name, e);
                }
            }
        }
        // Only these three hooks run, categories for every plugin first, then recipes, then
        // catalysts; JEI also calls its other registration hooks and onRuntimeAvailable, which
        // never run here.
        runtime.plugins.forEach(p -> p.registerCategories(runtime));
        runtime.plugins.forEach(p -> p.registerRecipes(runtime));
        runtime.plugins.forEach(p -> p.registerRecipeCatalysts(runtime));
        return runtime;
    }

    private static List<String> findPluginClasses(Path root) throws IOException {
        boolean jar = Files.isRegularFile(root);
        try (FileSystem fs = jar ? FileSystems.newFileSystem(root) : null) {
            Path base = jar ? fs.getPath("/") : root;
            List<String> found = new ArrayList<>();
            try (Stream<Path> files = Files.walk(base)) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    byte[] bytes;
                    try (InputStream in = Files.newInputStream(file)) {
                        bytes = in.readAllBytes();
                    }
                    if (new String(bytes, StandardCharsets.ISO_8859_1).contains("Lmezz/jei/api/JeiPlugin;")) {
                        String rel = base.relativize(file).toString().replace('\\', '/');
                        found.add(rel.substring(0, rel.length() - 6).replace('/', '.'));
                    }
                }
            }
            return found;
        }
    }

    @SuppressWarnings("unchecked")
    public <T> IRecipeCategory<T> getCategory(RecipeType<T> type) {
        return (IRecipeCategory<T>) categories.get(type.getUid());
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getRecipes(RecipeType<T> type) {
        return (List<T>) recipes.getOrDefault(type.getUid(), List.of());
    }

    public List<ItemStack> getCatalysts(RecipeType<?> type) {
        return catalysts.getOrDefault(type.getUid(), List.of());
    }

    /** Lays one recipe out through its category, as JEI does when it shows the recipe. */
    public <T> Layout layout(RecipeType<T> type, T recipe) {
        Layout layout = new Layout();
        // An empty focus group is always passed, unlike JEI, which passes the focuses the player
        // looked up.
        getCategory(type).setRecipe(layout, recipe, new IFocusGroup() {});
        return layout;
    }

    /** Lays out and draws one recipe, as JEI does for a visible recipe page. */
    public <T> Layout draw(RecipeType<T> type, T recipe, GuiGraphics graphics) {
        Layout layout = layout(type, recipe);
        IRecipeCategory<T> category = getCategory(type);
        IDrawable background = category.getBackground();
        if (background != null) background.draw(graphics, 0, 0);
        // The mouse position is fixed at 0, 0, unlike JEI, which passes the real cursor position
        // relative to the recipe.
        category.draw(recipe, layout, graphics, 0, 0);
        return layout;
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... added) {
        for (IRecipeCategory<?> category : added) {
            ResourceLocation uid = category.getRecipeType().getUid();
            if (categories.putIfAbsent(uid, category) != null) {
                throw new IllegalArgumentException("Duplicate JEI recipe category: " + uid);
            }
        }
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> added) {
        recipes.computeIfAbsent(recipeType.getUid(), k -> new ArrayList<>()).addAll(added);
    }

    @Override
    public void addRecipeCatalyst(ItemStack catalyst, RecipeType<?>... recipeTypes) {
        for (RecipeType<?> type : recipeTypes) {
            catalysts.computeIfAbsent(type.getUid(), k -> new ArrayList<>()).add(catalyst);
        }
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }

    @Override
    public IDrawableStatic createDrawable(ResourceLocation texture, int u, int v, int width, int height) {
        return new Drawable(width, height, texture, u, v);
    }

    @Override
    public IDrawableStatic createBlankDrawable(int width, int height) {
        return new Drawable(width, height, null, 0, 0);
    }

    @Override
    public IDrawable createDrawableItemStack(ItemStack stack) {
        return new ItemDrawable(16, 16, stack);
    }

    /** A texture region (texture null: blank area); drawing blits it through GuiGraphics. */
    public record Drawable(int width, int height, ResourceLocation texture, int u, int v) implements IDrawableStatic {
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }

        @Override
        public void draw(GuiGraphics guiGraphics, int x, int y) {
            if (texture != null) guiGraphics.m_280163_(texture, x, y, u, v, width, height, 256, 256);
        }
    }

    /** An item icon. */
    public record ItemDrawable(int width, int height, ItemStack stack) implements IDrawable {
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        /**
         * Draws nothing, unlike JEI's item drawable, which renders the stack.
         */
        @Override public void draw(GuiGraphics guiGraphics, int x, int y) {}
    }

    /** The slots a category laid out for one recipe, readable back in order. */
    public static final class Layout implements IRecipeLayoutBuilder, IRecipeSlotsView {
        public final List<Slot> slots = new ArrayList<>();

        @Override
        public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
            Slot slot = new Slot(role, x, y);
            slots.add(slot);
            return slot;
        }

        public List<Slot> slots(RecipeIngredientRole role) {
            return slots.stream().filter(s -> s.role == role).toList();
        }
    }

    /** One slot: its role, position and the item stacks it cycles through. */
    public static final class Slot implements IRecipeSlotBuilder {
        public final RecipeIngredientRole role;
        public final int x;
        public final int y;
        public final List<ItemStack> stacks = new ArrayList<>();

        Slot(RecipeIngredientRole role, int x, int y) {
            this.role = role;
            this.x = x;
            this.y = y;
        }

        @Override
        public IRecipeSlotBuilder addIngredients(Ingredient ingredient) {
            stacks.addAll(Arrays.asList(ingredient.m_43908_()));
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStack(ItemStack stack) {
            stacks.add(stack);
            return this;
        }
    }
}
