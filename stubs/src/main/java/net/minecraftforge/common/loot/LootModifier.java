// Stand-in for Forge's LootModifier: a global loot modifier that runs doApply when all its conditions hold.
package net.minecraftforge.common.loot;

import com.google.gson.JsonParseException;
import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * Because the conditions codec takes only an empty array, modifiers decoded here carry no
 * conditions and apply always reaches doApply, whereas Forge decodes real loot conditions.
 */
public abstract class LootModifier implements IGlobalLootModifier {
    // No loot condition types are served here: only an empty "conditions" array decodes.
    public static final Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = json -> {
        if (json == null || !json.isJsonArray()) throw new JsonParseException("conditions must be an array: " + json);
        if (!json.getAsJsonArray().isEmpty()) throw new JsonParseException("Unsupported loot conditions: " + json);
        return new LootItemCondition[0];
    };

    protected final LootItemCondition[] conditions;

    protected LootModifier(LootItemCondition[] conditions) {
        this.conditions = conditions;
    }

    protected static <T extends LootModifier> Products.P1<RecordCodecBuilder.Mu<T>, LootItemCondition[]> codecStart(
            RecordCodecBuilder.Instance<T> instance) {
        return instance.group(LOOT_CONDITIONS_CODEC.fieldOf("conditions").forGetter(lm -> lm.conditions));
    }

    @Override
    public final ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        for (LootItemCondition condition : conditions) {
            if (!condition.test(context)) return generatedLoot;
        }
        return doApply(generatedLoot, context);
    }

    protected abstract ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);
}
