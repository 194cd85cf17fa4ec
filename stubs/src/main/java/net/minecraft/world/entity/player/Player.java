// Stand-in for Minecraft's Player: inventory-backed equipment, abilities, food, stats, messages, open menu.
package net.minecraft.world.entity.player;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Unit;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory, this);
    public AbstractContainerMenu f_36096_ = inventoryMenu;
    public final String name;
    public final List<Component> messages = new ArrayList<>();
    public final Map<Stat<?>, Integer> stats = new HashMap<>();
    public int totalExperience;

    protected Player(Level level, String name) {
        super(level);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public FoodData m_36324_() {
        return foodData;
    }

    public boolean m_7500_() {
        return abilities.f_35937_;
    }

    public void setCreative(boolean creative) {
        abilities.f_35937_ = creative;
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.ordinal() - 2);
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(slot.ordinal() - 2, stack);
        }
    }

    public boolean m_36356_(ItemStack stack) {
        return inventory.m_36054_(stack);
    }

    // Throws the stack into the level in front of the player's eyes; the item entity is returned.
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        // includeThrowerName is ignored, with no pickup delay, motion or Forge ItemTossEvent, all
        // of which Minecraft's drop path sets or fires.
        ItemEntity entity = new ItemEntity(m_9236_(), m_20185_(), m_20186_() + 1.62 - 0.3, m_20189_(), stack);
        m_9236_().m_7967_(entity);
        return entity;
    }

    /**
     * actionBar is ignored; every message goes into the same list.
     */
    public void m_5661_(Component message, boolean actionBar) {
        messages.add(message);
    }

    public void m_213846_(Component message) {
        messages.add(message);
    }

    /**
     * Only adds, while Minecraft's also moves level and progress, and Forge posts
     * PlayerXpEvent.XpChange first.
     */
    public void m_6756_(int xp) {
        totalExperience += xp;
    }

    public void m_36246_(Stat<?> stat) {
        m_6278_(stat, 1);
    }

    public void m_6278_(Stat<?> stat, int amount) {
        stats.merge(stat, amount, Integer::sum);
    }

    // Forge's getDigSpeed: the base speed 1 as changed by PlayerEvent.BreakSpeed; -1 when canceled.
    public float getDigSpeed(BlockState state, BlockPos pos) {
        PlayerEvent.BreakSpeed event = new PlayerEvent.BreakSpeed(this, state, 1.0F, pos);
        return MinecraftForge.EVENT_BUS.post(event) ? -1 : event.getNewSpeed();
    }

    // Minecraft's startSleepInBed: lying down (LivingEntity's startSleeping) marks a bed occupied through Forge's
    // setBedOccupied; the rest of sleeping is not modelled (ServerPlayer sets the respawn point).
    public Either<BedSleepingProblem, Unit> m_7720_(BlockPos pos) {
        BlockState state = m_9236_().m_8055_(pos);
        if (state.isBed(m_9236_(), pos, this)) state.m_60734_().setBedOccupied(state, m_9236_(), pos, this, true);
        return Either.right(Unit.INSTANCE);
    }

    // Minecraft's reasons a player cannot sleep; sleeping here never fails.
    public enum BedSleepingProblem {
    }

    public void closeContainer() {
        if (f_36096_ != null) f_36096_.m_6877_(this);
        f_36096_ = inventoryMenu;
    }
}
