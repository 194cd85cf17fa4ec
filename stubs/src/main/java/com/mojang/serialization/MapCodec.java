// Stand-in for DataFixerUpper's MapCodec: a codec for one named member of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public class MapCodec<A> {
    private final String name;
    private final Codec<A> codec;

    public MapCodec(String name, Codec<A> codec) {
        this.name = name;
        this.codec = codec;
    }

    /** Host: decodes the member from an object; a missing member is an error. */
    public A decode(JsonObject json) {
        if (!json.has(name)) throw new JsonParseException("No key " + name + " in " + json);
        return codec.decode(json.get(name));
    }

    /** forGetter(getter): a record field (the getter only matters for encoding, which the host never does) */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this::decode);
    }
}
