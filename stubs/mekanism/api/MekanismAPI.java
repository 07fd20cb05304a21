// Stand-in for Mekanism's API: its chemical registry, with a few chemicals.
package mekanism.api;

import mekanism.api.chemical.Chemical;

import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.Identifier;

public final class MekanismAPI {
    public static final MappedRegistry<Chemical> CHEMICAL_REGISTRY = new MappedRegistry<>();
    public static final Chemical EMPTY_CHEMICAL = chemical("empty");

    static {
        // Besides empty, only these three chemicals exist here; Mekanism registers many more.
        chemical("hydrogen");
        chemical("oxygen");
        chemical("chlorine");
    }

    private MekanismAPI() {
    }

    private static Chemical chemical(String name) {
        return CHEMICAL_REGISTRY.register(Identifier.fromNamespaceAndPath("mekanism", name), new Chemical("mekanism:" + name));
    }
}
