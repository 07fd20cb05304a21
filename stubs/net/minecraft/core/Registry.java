// Stand-in for Minecraft's Registry: objects by id.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface Registry<T> extends Iterable<T> {
    Identifier getKey(T value);

    T getValue(Identifier id);

    Holder<T> wrapAsHolder(T value);
}
