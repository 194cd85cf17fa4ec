// Stand-in for DataFixerUpper's Codec, reduced to JSON decoding: decode(json) gives the object or throws JsonParseException.
package com.mojang.serialization;

import com.google.gson.JsonElement;

@FunctionalInterface
public interface Codec<A> {
    /** Host: decodes a value from JSON; throws com.google.gson.JsonParseException when it does not fit. */
    A decode(JsonElement json);

    /** fieldOf(name): this codec applied to one member of a JSON object */
    default MapCodec<A> fieldOf(String name) { return new MapCodec<>(name, this); }
}
