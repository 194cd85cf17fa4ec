// Stand-in for Minecraft's EntityDataSerializer: how a synched entity value is copied.
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

public record EntityDataSerializer<T>(UnaryOperator<T> copier) {
}
