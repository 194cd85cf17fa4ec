// Stand-in for Minecraft's Block (with Forge's hooks): states, the overridable behaviour the mod uses, and drops.
package net.minecraft.world.level.block;

import com.google.gson.JsonElement;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.loot.LootModifierManager;
import net.minecraftforge.registries.ForgeRegistries;

public class Block extends BlockBehaviour implements ItemLike {
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        this.f_49792_ = builder.create(BlockState::new);
        m_49959_(f_49792_.m_61090_());
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void m_49959_(BlockState state) {
        this.defaultState = state;
    }

    public final BlockState m_49966_() {
        return defaultState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return f_49792_;
    }

    // Host: values of the properties that something reads.
    public boolean isAirBlock() {
        return properties.air;
    }

    public float destroyTime() {
        return properties.destroyTime;
    }

    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    // The block's item: the item registered under the same id, as every block item here is.
    @Override
    public Item m_5456_() {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        return id == null ? null : ForgeRegistries.ITEMS.getValue(id);
    }

    public String m_7705_() {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_();
    }

    // ---- Behaviour the mod overrides (defaults as Minecraft's) ----

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
    }

    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
    }

    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (state.hasBlockEntity() && !state.m_60713_(newState.m_60734_())) {
            level.removeBlockEntity(pos);
        }
    }

    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_();
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return m_5940_(state, level, pos, context);
    }

    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) {
        return m_5940_(state, level, pos, CollisionContext.empty());
    }

    public VoxelShape m_7947_(BlockState state, BlockGetter level, BlockPos pos) {
        return m_5940_(state, level, pos, CollisionContext.empty());
    }

    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return false;
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        return new ItemStack(this);
    }

    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltip, TooltipFlag flag) {
    }

    public void m_7592_(Level level, BlockPos pos, Explosion explosion) {
    }

    // Forge: what an explosion does to this block.
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        m_7592_(level, pos, explosion);
    }

    // Forge: whether a player can sleep / respawn here like a bed.
    public boolean isBed(BlockState state, BlockGetter level, BlockPos pos, @Nullable Entity sleeper) {
        return this instanceof BedBlock;
    }

    // Forge: a sleeper lies down in (or leaves) this bed; by default its BedBlock OCCUPIED is set.
    public void setBedOccupied(BlockState state, Level level, BlockPos pos, LivingEntity sleeper, boolean occupied) {
        level.m_7731_(pos, state.m_61124_(BedBlock.f_49441_, occupied), 3);
    }

    // Forge: resistance against an explosion.
    public float getExplosionResistance(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) {
        return properties.explosionResistance;
    }

    // ---- Drops ----

    public static void m_49881_(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity,
                                @Nullable Entity breaker, ItemStack tool) {
        // No experience or other after-break spawn follows the drops, unlike Minecraft's
        // dropResources, which ends by calling the state's spawnAfterBreak.
        if (level instanceof ServerLevel serverLevel) {
            for (ItemStack stack : drops(state, serverLevel, pos, blockEntity, breaker, tool)) {
                popResource(level, pos, stack);
            }
        }
    }

    // Host: the drops of a broken block, through the block's getDrops.
    public static List<ItemStack> drops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity,
                                        @Nullable Entity breaker, ItemStack tool) {
        LootParams.Builder params = new LootParams.Builder(level)
                .with(LootContextParams.f_81461_, state)
                .with(LootContextParams.f_81460_, new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5));
        if (breaker != null) params.with(LootContextParams.f_81455_, breaker);
        return state.m_60734_().m_49635_(state, params);
    }

    // Rolls the block's loot table <ns>:blocks/<path> as the data reload loaded it (none with m_222994_): each pool's
    // item entries (one a pool in the shipped tables), rolls times; then the global loot modifiers, as a roll applies them.
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        ObjectArrayList<ItemStack> drops = new ObjectArrayList<>();
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        // Rolls is read as a plain integer, and each entry's named item drops once per roll, so
        // rolls 2 with two entries gives four stacks; conditions, functions, weights and counts
        // are ignored, where Minecraft evaluates the full table.
        JsonElement table = properties.noLootTable ? null
                : params.context().m_78952_().m_7654_().lootTables.get(new ResourceLocation(id.m_135827_(), "blocks/" + id.m_135815_()));
        if (table != null) {
            for (JsonElement pool : table.getAsJsonObject().getAsJsonArray("pools")) {
                for (int i = 0; i < pool.getAsJsonObject().get("rolls").getAsInt(); i++) {
                    for (JsonElement entry : pool.getAsJsonObject().getAsJsonArray("entries")) {
                        drops.add(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(entry.getAsJsonObject().get("name").getAsString()))));
                    }
                }
            }
        }
        return LootModifierManager.apply(drops, params.context());
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // The doTileDrops game rule is not read here, unlike Minecraft, which skips the drop when
        // it is off; the item entity also gets no default pickup delay.
        if (level.m_5776_() || stack.m_41619_()) return;
        double x = pos.m_123341_() + 0.5 + level.m_213780_().m_188500_() * 0.5 - 0.25;
        double y = pos.m_123342_() + 0.5 + level.m_213780_().m_188500_() * 0.5 - 0.25 - 0.125;
        double z = pos.m_123343_() + 0.5 + level.m_213780_().m_188500_() * 0.5 - 0.25;
        level.m_7967_(new ItemEntity(level, x, y, z, stack));
    }
}
