/*
 * Builds the list of optional type adapters, one for each pair of AE and RS add-on mods. An
 * adapter is added only when both of its mods are loaded, its class can be created by reflection
 * through a no-argument constructor, and validate() returns without throwing. A failure is logged
 * and skipped, so a broken add-on leaves only that bridge off. The result keeps the order of the
 * calls below, which is the order BridgeConversions tries the adapters.
 */
package br.com.velverex.merefinedinterface.bridge;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class OptionalTypeBridges {
    private static final Logger LOGGER = LoggerFactory.getLogger(OptionalTypeBridges.class);

    private OptionalTypeBridges() {
    }

    static List<BridgeTypeAdapter> load() {
        var adapters = new ArrayList<BridgeTypeAdapter>();
        addWhenBothLoaded(adapters, "appflux", "refinedtypes",
                "br.com.velverex.merefinedinterface.bridge.compat.EnergyTypeAdapter");
        addWhenBothLoaded(adapters, "soulplied_energistics", "refinedtypes",
                "br.com.velverex.merefinedinterface.bridge.compat.SoulTypeAdapter");
        addWhenBothLoaded(adapters, "appmek", "refinedstorage_mekanism_integration",
                "br.com.velverex.merefinedinterface.bridge.compat.ChemicalTypeAdapter");
        addWhenBothLoaded(adapters, "arseng", "refinedtypes",
                "br.com.velverex.merefinedinterface.bridge.compat.SourceTypeAdapter");
        // List.copyOf makes the returned list unmodifiable.
        return List.copyOf(adapters);
    }

    private static void addWhenBothLoaded(List<BridgeTypeAdapter> adapters, String aeModId, String rsModId, String className) {
        var modList = ModList.get();
        if (!modList.isLoaded(aeModId) || !modList.isLoaded(rsModId)) {
            return;
        }
        // Loaded reflectively so the adapter's mod classes are only touched when both mods are present
        try {
            // asSubclass throws ClassCastException, a RuntimeException, when the class does not
            // implement the interface, and the catch below handles it.
            var adapterClass = Class.forName(className).asSubclass(BridgeTypeAdapter.class);
            var adapter = adapterClass.getDeclaredConstructor().newInstance();
            // Validation runs before the add, so an adapter that fails it never enters the list.
            adapter.validate();
            adapters.add(adapter);
            LOGGER.info("Enabled optional type bridge {} <-> {}", aeModId, rsModId);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            LOGGER.error("Could not enable optional type bridge {} <-> {}", aeModId, rsModId, e);
        }
    }
}
