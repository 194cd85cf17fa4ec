// Stand-in for Minecraft's Direction: the six block faces with 2D (horizontal) values and yaw.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public enum Direction {
    DOWN(-1, 0, -1, 0),
    UP(-1, 0, 1, 0),
    NORTH(2, 0, 0, -1),
    SOUTH(0, 0, 0, 1),
    WEST(1, -1, 0, 0),
    EAST(3, 1, 0, 0);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};
    private final int data2d;
    private final int dx, dy, dz;

    Direction(int data2d, int dx, int dy, int dz) {
        this.data2d = data2d;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    /** from2DDataValue */
    public static Direction m_122407_(int value) { return BY_2D[Math.abs(value % 4)]; }

    /** get2DDataValue */
    public int m_122416_() { return data2d; }

    /** toYRot */
    public float m_122435_() { return (float) ((data2d & 3) * 90); }

    /** getOpposite */
    public Direction m_122424_() {
        return switch (this) {
            case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH; case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST;
        };
    }

    public int m_122429_() { return dx; }
    public int m_122430_() { return dy; }
    public int m_122431_() { return dz; }

    @Override
    public String toString() { return name().toLowerCase(java.util.Locale.ROOT); }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST);

        private final List<Direction> faces;

        Plane(Direction... faces) { this.faces = List.of(faces); }

        @Override
        public Iterator<Direction> iterator() { return faces.iterator(); }
    }
}
