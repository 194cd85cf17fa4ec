// Stand-in for Minecraft's LootParams: its Builder gathers a loot roll's level and parameters (as Block.m_49635_ receives them).
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootParams {
    public static class Builder {
        private final LootContext context;

        public Builder(ServerLevel level) {
            this.context = new LootContext(level);
        }

        // Host-only: adds a parameter.
        public <T> Builder with(LootContextParam<T> param, T value) {
            context.with(param, value);
            return this;
        }

        // Host-only: the loot context with these parameters (what the block's drops and loot modifiers read).
        public LootContext context() {
            return context;
        }
    }
}
