/*
 * Translates resource keys and action modes between the AE and RS storage APIs. In each direction
 * the built-in item and fluid types are tried first, then the optional adapters, and last, only
 * when the non-compatible types setting is on, a generic wrapper that carries the foreign key
 * across. A generic wrapper is unwrapped on the way back, so a key that crossed that way comes
 * back as the object it held. The two action conversions pair MODULATE with EXECUTE and map every
 * other value to SIMULATE.
 */
package br.com.velverex.merefinedinterface.bridge;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;

import br.com.velverex.merefinedinterface.MeRefinedInterfaceConfig;
import br.com.velverex.merefinedinterface.bridge.generic.GenericAeKey;
import br.com.velverex.merefinedinterface.bridge.generic.GenericRsResource;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.common.api.support.resource.PlatformResourceKey;
import com.refinedmods.refinedstorage.common.support.resource.FluidResource;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;

import java.util.Optional;

import net.neoforged.neoforge.fluids.FluidStack;

public final class BridgeConversions {
    /**
     * Built once during class initialization, and its order decides which adapter wins when more
     * than one could convert the same key.
     */
    private static final Iterable<BridgeTypeAdapter> OPTIONAL_ADAPTERS = OptionalTypeBridges.load();

    private BridgeConversions() {
    }

    /**
     * The body is empty, but calling it forces class initialization, so the adapter loading and
     * its log lines run at a moment the caller chooses.
     */
    public static void initialize() {
    }

    public static Optional<? extends ResourceKey> toRs(AEKey aeKey) {
        if (aeKey instanceof AEItemKey itemKey) {
            return Optional.of(ItemResource.ofItemStack(itemKey.toStack()));
        }
        if (aeKey instanceof AEFluidKey fluidKey) {
            // The amount of 1 is there only to build a stack; only the fluid and its component
            // patch go into the RS resource.
            var stack = fluidKey.toStack(1);
            return Optional.of(new FluidResource(stack.getFluid(), stack.getComponentsPatch()));
        }
        // The first adapter that returns a value wins, and the rest are not asked.
        for (var adapter : OPTIONAL_ADAPTERS) {
            var converted = adapter.toRs(aeKey);
            if (converted.isPresent()) {
                return converted;
            }
        }
        if (MeRefinedInterfaceConfig.enableNonCompatibleTypes()) {
            // A key that was wrapped on its way out of RS is unwrapped back to the original RS
            // resource instead of being wrapped a second time.
            if (aeKey instanceof GenericAeKey generic) {
                return Optional.of(generic.resource());
            }
            return Optional.of(new GenericRsResource(aeKey));
        }
        return Optional.empty();
    }

    public static Optional<AEKey> toAe(ResourceKey resourceKey) {
        if (resourceKey instanceof ItemResource resource) {
            // ofNullable turns a null key from AE into an empty result, so callers see no
            // conversion instead of a null.
            return Optional.ofNullable(AEItemKey.of(resource.toItemStack()));
        }
        if (resourceKey instanceof FluidResource resource) {
            return Optional.ofNullable(AEFluidKey.of(new FluidStack(resource.fluid().builtInRegistryHolder(), 1,
                    resource.components())));
        }
        for (var adapter : OPTIONAL_ADAPTERS) {
            var converted = adapter.toAe(resourceKey);
            if (converted.isPresent()) {
                return converted;
            }
        }
        if (MeRefinedInterfaceConfig.enableNonCompatibleTypes()) {
            if (resourceKey instanceof GenericRsResource generic) {
                return Optional.of(generic.aeKey());
            }
            // Only platform resource keys can be wrapped; any other RS key falls through to an
            // empty result.
            if (resourceKey instanceof PlatformResourceKey platform) {
                return Optional.of(new GenericAeKey(platform));
            }
        }
        return Optional.empty();
    }

    public static Action toRs(Actionable actionable) {
        return actionable == Actionable.MODULATE ? Action.EXECUTE : Action.SIMULATE;
    }

    public static Actionable toAe(Action action) {
        return action == Action.EXECUTE ? Actionable.MODULATE : Actionable.SIMULATE;
    }
}
