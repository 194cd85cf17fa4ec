// Stand-in for DataFixerUpper's Either: one of two values; the host only makes right ones, and nothing reads them.
package com.mojang.datafixers.util;

public abstract class Either<L, R> {
    public static <L, R> Either<L, R> right(R value) {
        return new Either<>() {};
    }
}
