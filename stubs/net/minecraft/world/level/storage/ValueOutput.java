// Stand-in for Minecraft's ValueOutput: writes saved values into a compound tag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * This is a concrete class writing straight into the given tag, while Minecraft's ValueOutput is
 * an interface.
 */
public class ValueOutput {
    private final CompoundTag tag;

    public ValueOutput(CompoundTag tag) {
        this.tag = tag;
    }

    public CompoundTag tag() {
        return tag;
    }

    public <T> void store(String key, Codec<T> codec, T value) {
        tag.put(key, codec.encode(value));
    }

    public <T> void store(MapCodec<T> codec, T value) {
        codec.encode(value, tag);
    }

    public void putString(String key, String value) {
        tag.putString(key, value);
    }

    public void putLong(String key, long value) {
        tag.putLong(key, value);
    }

    public void putInt(String key, int value) {
        tag.putInt(key, value);
    }

    public void putBoolean(String key, boolean value) {
        tag.putBoolean(key, value);
    }

    public ValueOutputList childrenList(String key) {
        var list = new ListTag();
        tag.put(key, list);
        return () -> {
            var child = new CompoundTag();
            list.add(child);
            return new ValueOutput(child);
        };
    }

    @FunctionalInterface
    public interface ValueOutputList {
        ValueOutput addChild();
    }
}
