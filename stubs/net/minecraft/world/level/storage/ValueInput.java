// Stand-in for Minecraft's ValueInput: reads saved values from a compound tag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;

/**
 * read with a map codec never gives empty here, where Minecraft gives empty on a decoding error.
 */
public class ValueInput {
    private final CompoundTag tag;

    public ValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    public CompoundTag tag() {
        return tag;
    }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        return tag.contains(key) ? Optional.of(codec.decode(tag.get(key))) : Optional.empty();
    }

    public <T> Optional<T> read(MapCodec<T> codec) {
        return Optional.of(codec.decode(tag));
    }

    public String getStringOr(String key, String fallback) {
        return tag.contains(key) ? tag.getString(key) : fallback;
    }

    public long getLongOr(String key, long fallback) {
        return tag.contains(key) ? tag.getLong(key) : fallback;
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return tag.contains(key) ? tag.getBoolean(key) : fallback;
    }

    public Iterable<ValueInput> childrenListOrEmpty(String key) {
        List<ValueInput> children = new ArrayList<>();
        tag.getList(key).forEach(child -> children.add(new ValueInput((CompoundTag) child)));
        return children;
    }
}
