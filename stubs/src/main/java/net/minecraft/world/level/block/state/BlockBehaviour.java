// Stand-in for Minecraft's BlockBehaviour: the base of Block, holding its Properties.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    // Only the values something reads are kept.
    public static class Properties {
        public float destroyTime;
        public float explosionResistance;
        public boolean noLootTable;
        public boolean air;

        public static Properties m_284310_() {
            return new Properties();
        }

        /**
         * The map colour is ignored in this stub; Minecraft stores it on the properties.
         */
        public Properties m_284180_(MapColor color) {
            return this;
        }

        public Properties m_60999_() {
            return this;
        }

        public Properties m_60978_(float strength) {
            return m_60913_(strength, strength);
        }

        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0f, explosionResistance);
            return this;
        }

        /**
         * The sound type is dropped here, unlike Minecraft, which keeps it on the properties.
         */
        public Properties m_60918_(SoundType sound) {
            return this;
        }

        public Properties m_60955_() {
            return this;
        }

        public Properties m_222994_() {
            this.noLootTable = true;
            return this;
        }

        // Host: marks an air block.
        public Properties air() {
            this.air = true;
            return this;
        }
    }
}
