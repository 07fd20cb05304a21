// Stand-in for Refined Storage's PatternBuilder: builds a pattern layout step by step.
package com.refinedmods.refinedstorage.api.autocrafting;

import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class PatternBuilder {
    private final PatternType type;
    private final List<Ingredient> ingredients = new ArrayList<>();
    private final List<ResourceAmount> outputs = new ArrayList<>();
    private final List<ResourceAmount> byproducts = new ArrayList<>();

    private PatternBuilder(PatternType type) {
        this.type = type;
    }

    public static PatternBuilder pattern(PatternType type) {
        return new PatternBuilder(type);
    }

    public IngredientBuilder ingredient(long amount) {
        return new IngredientBuilder(amount);
    }

    public PatternBuilder output(ResourceKey resource, long amount) {
        outputs.add(new ResourceAmount(resource, amount));
        return this;
    }

    public PatternBuilder byproduct(ResourceKey resource, long amount) {
        byproducts.add(new ResourceAmount(resource, amount));
        return this;
    }

    public PatternLayout buildLayout() {
        return new PatternLayout(List.copyOf(ingredients), List.copyOf(outputs), List.copyOf(byproducts), type);
    }

    public Pattern build() {
        return new Pattern(UUID.randomUUID(), buildLayout());
    }

    public final class IngredientBuilder {
        private final long amount;
        private final List<ResourceKey> inputs = new ArrayList<>();

        private IngredientBuilder(long amount) {
            this.amount = amount;
        }

        public IngredientBuilder input(ResourceKey input) {
            inputs.add(input);
            return this;
        }

        public PatternBuilder end() {
            ingredients.add(new Ingredient(amount, List.copyOf(inputs)));
            return PatternBuilder.this;
        }
    }
}
