// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a JSON-object decoder from record fields.
package com.mojang.serialization.codecs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.serialization.Codec;

import java.util.function.Function;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    private final Function<JsonObject, F> decoder;

    public RecordCodecBuilder(Function<JsonObject, F> decoder) { this.decoder = decoder; }

    public static final class Mu<O> {}

    public static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> box) { return (RecordCodecBuilder<O, F>) box; }

    /**
     * Unlike DataFixerUpper, whose codec decodes through DynamicOps and reports failures in a
     * DataResult, the codec built here reads only JSON objects, throws JsonParseException and
     * cannot encode.
     */
    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> record = unbox(builder.apply(new Instance<>()));
        return (JsonElement json) -> {
            if (json == null || !json.isJsonObject()) throw new JsonParseException("Not a JSON object: " + json);
            return record.decoder.apply(json.getAsJsonObject());
        };
    }

    public static final class Instance<O> implements Applicative<Mu<O>, Instance<O>> {
        public <T1> Products.P1<Mu<O>, T1> group(App<Mu<O>, T1> t1) { return new Products.P1<>(t1); }

        @Override
        public <A, R> App<Mu<O>, R> map(Function<? super A, ? extends R> function, App<Mu<O>, A> value) {
            RecordCodecBuilder<O, A> field = unbox(value);
            return new RecordCodecBuilder<>(json -> function.apply(field.decoder.apply(json)));
        }
    }
}
