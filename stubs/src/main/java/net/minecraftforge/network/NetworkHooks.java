// Stand-in for Forge's NetworkHooks: opening a menu makes it the player's open container (no screen is sent).
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;

public class NetworkHooks {
    public static void openScreen(ServerPlayer player, MenuProvider provider) {
        player.closeContainer();
        player.f_36096_ = provider.m_7208_(player.nextContainerCounter(), player.m_150109_(), player);
    }
}
