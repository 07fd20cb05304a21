// Stand-in for Minecraft's compound NBT tag: named tags, equal by content.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public void put(String key, Tag tag) {
        tags.put(key, tag);
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public void putString(String key, String value) {
        put(key, new StringTag(value));
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag tag ? tag.value() : "";
    }

    public void putLong(String key, long value) {
        put(key, new LongTag(value));
    }

    public long getLong(String key) {
        return tags.get(key) instanceof LongTag tag ? tag.value() : 0L;
    }

    public void putInt(String key, int value) {
        put(key, new IntTag(value));
    }

    public int getInt(String key) {
        return tags.get(key) instanceof IntTag tag ? tag.value() : 0;
    }

    public void putBoolean(String key, boolean value) {
        // Stores an int tag, where Minecraft stores a byte tag, so getBoolean here reads only int
        // tags.
        putInt(key, value ? 1 : 0);
    }

    public boolean getBoolean(String key) {
        return getInt(key) != 0;
    }

    public void putIntArray(String key, int[] value) {
        put(key, new IntArrayTag(value.clone()));
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public ListTag getList(String key) {
        return tags.get(key) instanceof ListTag tag ? tag : new ListTag();
    }

    /**
     * Shallow copy: nested compound and list tags are shared with the original, unlike Minecraft,
     * whose copy also copies each nested tag.
     */
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        copy.tags.putAll(tags);
        return copy;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof CompoundTag other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return tags.toString();
    }
}
