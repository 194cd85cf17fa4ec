// Stand-in for Minecraft's CollisionContext: who asks for a shape (the mod's shapes ignore it).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() {
        return new CollisionContext() {};
    }
}
