// Stand-in for Minecraft's StateDefinition: the properties a block's states have.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Only the first state is built, not every combination as in Minecraft, and add takes duplicate
 * properties that Minecraft rejects.
 */
public final class StateDefinition<O, S> {
    private final S any;

    private StateDefinition(S any) {
        this.any = any;
    }

    public S any() {
        return any;
    }

    public static final class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... added) {
            properties.addAll(List.of(added));
            return this;
        }

        /**
         * The first state takes each property's first possible value.
         */
        @SuppressWarnings("unchecked")
        public StateDefinition<O, S> create() {
            var values = new LinkedHashMap<Property<?>, Comparable<?>>();
            properties.forEach(property -> values.put(property, property.getPossibleValues().getFirst()));
            return new StateDefinition<>((S) new BlockState((Block) owner, values));
        }
    }
}
