// Stand-in for DataFixerUpper's App: a type-constructor application F<A> (marker).
package com.mojang.datafixers.kinds;

public interface App<F, A> {
}
