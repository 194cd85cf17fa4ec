// Stand-in for Minecraft's client (Minecraft): the single client's player, level, hit target and renderers.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public HitResult f_91077_;
    public Screen f_91080_;
    public final GameRenderer f_91063_ = new GameRenderer();
    public final Font f_91062_ = new Font();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final RenderBuffers renderBuffers = new RenderBuffers();

    public static Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    // Host-only: replaces the client with a fresh one (no player, level or screen; renderers built anew).
    public static Minecraft reset() {
        instance = new Minecraft();
        BlockEntityRenderers.reload();
        return instance;
    }

    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    // Host-only: opens a screen unless a ScreenEvent.Opening listener cancels it; true when opened.
    public boolean setScreen(Screen screen) {
        if (screen != null && MinecraftForge.EVENT_BUS.post(new ScreenEvent.Opening(screen))) return false;
        f_91080_ = screen;
        return true;
    }

    // Host-only: one frame's level stages, each posted as a RenderLevelStageEvent with a fresh pose; the level's
    // block entities are drawn (relative to the camera) before the translucent stage, as the level renderer does.
    public void renderLevel() {
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS && f_91073_ != null) {
                Vec3 cam = f_91063_.m_109153_().m_90583_();
                for (BlockEntity be : f_91073_.blockEntities()) {
                    PoseStack pose = new PoseStack();
                    BlockPos p = be.m_58899_();
                    pose.m_85837_(p.m_123341_() - cam.f_82479_, p.m_123342_() - cam.f_82480_, p.m_123343_() - cam.f_82481_);
                    BlockEntityRenderers.render(be, 0f, pose, renderBuffers.m_110104_());
                }
            }
            MinecraftForge.EVENT_BUS.post(
                    new RenderLevelStageEvent(stage, new PoseStack(), f_91063_.m_109153_()));
        }
    }

    // Host-only: one client tick: ClientTickEvent START, the client level's tick, then END.
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91073_ != null) f_91073_.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }
}
