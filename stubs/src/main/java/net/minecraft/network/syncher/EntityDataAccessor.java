// Stand-in for Minecraft's EntityDataAccessor: an id plus serializer naming one synched entity value.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
