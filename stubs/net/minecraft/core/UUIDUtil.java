// Stand-in for Minecraft's UUIDUtil: UUIDs as four ints.
package net.minecraft.core;

import com.mojang.serialization.Codec;

import java.util.UUID;

import net.minecraft.nbt.IntArrayTag;

public final class UUIDUtil {
    /**
     * The decoder casts the tag and reads four ints with no checks, so a wrong tag type or a short
     * array throws, where Minecraft's codec returns an error result.
     */
    public static final Codec<UUID> CODEC = Codec.of(
            id -> new IntArrayTag(uuidToIntArray(id)),
            tag -> uuidFromIntArray(((IntArrayTag) tag).value()));

    private UUIDUtil() {
    }

    public static int[] uuidToIntArray(UUID id) {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        return new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least};
    }

    public static UUID uuidFromIntArray(int[] ints) {
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }
}
