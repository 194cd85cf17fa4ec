package com.dalvanix.primitive_stations;

import java.nio.file.Path;

import host.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStoppingEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** Boots the host once, then gives each test a fresh server with the mod's data loaded and a stone floor at y=63. */
public abstract class HostTest {
    protected MinecraftServer server;
    protected ServerLevel level;

    @BeforeEach
    void startServer() {
        Launcher.setGameDir(Path.of("target", "run"));
        Launcher.boot(false);
        server = Launcher.startServer();
        level = server.m_129783_();
        for (int x = -8; x <= 8; x++)
            for (int z = -8; z <= 8; z++)
                level.m_7731_(new BlockPos(x, 63, z), Blocks.STONE.m_49966_(), 3);
    }

    @AfterEach
    void stopServer() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    protected ServerPlayer player(String name) {
        ServerPlayer player = new ServerPlayer(server, level, name);
        player.setPos(0.5, 64, 3.5);
        server.m_6846_().placeNewPlayer(player);
        return player;
    }

    protected ServerPlayer holding(ServerPlayer player, ItemLike item, int count) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count));
        return player;
    }

    /** Right click on a face of the block at pos, at hit position (x, y, z) inside the block, with the main hand. */
    protected InteractionResult click(ServerPlayer player, BlockPos pos, Direction face, double x, double y, double z) {
        Vec3 hit = new Vec3(pos.m_123341_() + x, pos.m_123342_() + y, pos.m_123343_() + z);
        return player.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, pos, false));
    }

    /** Places the held block item on top of the block below pos, as a player does. */
    protected InteractionResult place(ServerPlayer player, ItemLike item, BlockPos pos) {
        holding(player, item, 1);
        return click(player, pos.m_7495_(), Direction.UP, 0.5, 1.0, 0.5);
    }
}
