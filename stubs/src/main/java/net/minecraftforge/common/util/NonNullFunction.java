// Stand-in for Forge's NonNullFunction: a Function of non-null values to non-null results.
package net.minecraftforge.common.util;

@FunctionalInterface
public interface NonNullFunction<T, R> {
    R apply(T t);
}
