// Stand-in for DataFixerUpper's Applicative, reduced to map (all a one-field record product needs).
package com.mojang.datafixers.kinds;

import java.util.function.Function;

public interface Applicative<F, Mu> {
    <A, R> App<F, R> map(Function<? super A, ? extends R> function, App<F, A> value);
}
