// Stand-in for Refined Storage's PlatformRegistry: values registered under ids.
package com.refinedmods.refinedstorage.common.api.support.registry;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public class PlatformRegistry<T> {
    private final Map<Identifier, T> values = new LinkedHashMap<>();

    public void register(Identifier id, T value) {
        values.put(id, value);
    }

    public Optional<Identifier> getId(T value) {
        return values.entrySet().stream().filter(entry -> entry.getValue() == value).map(Map.Entry::getKey).findFirst();
    }

    public Optional<T> get(Identifier id) {
        return Optional.ofNullable(values.get(id));
    }

    public List<T> getAll() {
        return List.copyOf(values.values());
    }
}
