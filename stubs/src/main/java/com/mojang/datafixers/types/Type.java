// Stand-in for DataFixerUpper's Type: the data-fixer type of a block entity's data (nothing reads it here).
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
