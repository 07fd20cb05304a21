// Stand-in for DataFixerUpper's Codec: encodes a value to a tag and decodes it back.
package com.mojang.serialization;

import java.util.function.Function;

import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public interface Codec<A> {
    Codec<String> STRING = of(StringTag::new, tag -> ((StringTag) tag).value());
    Codec<Long> LONG = of(LongTag::new, tag -> ((LongTag) tag).value());
    Codec<Integer> INT = of(IntTag::new, tag -> ((IntTag) tag).value());
    /**
     * BOOL is stored here as an IntTag of 0 or 1, while Minecraft's NbtOps writes booleans as a
     * ByteTag.
     */
    Codec<Boolean> BOOL = INT.xmap(value -> value != 0, value -> value ? 1 : 0);

    Tag encode(A value);

    A decode(Tag tag);

    static <A> Codec<A> of(Function<A, Tag> encoder, Function<Tag, A> decoder) {
        return new Codec<>() {
            @Override
            public Tag encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(Tag tag) {
                return decoder.apply(tag);
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of((value, into) -> into.put(name, encode(value)), from -> {
            Tag tag = from.get(name);
            // A missing field throws here, unlike DataFixerUpper, which gives an error result
            // instead of throwing.
            if (tag == null) {
                throw new IllegalArgumentException("No field " + name);
            }
            return decode(tag);
        });
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(value -> encode(from.apply(value)), tag -> to.apply(decode(tag)));
    }

}
