// Stand-in for AE2's AEFluidKey: a fluid and its components, equal by both.
package appeng.api.stacks;

import com.mojang.serialization.MapCodec;

import java.util.Objects;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

public final class AEFluidKey extends AEKey {
    /**
     * Only the fluid id is saved, so a decoded key always has empty components, unlike AE2, whose
     * codec also stores the component patch.
     */
    public static final MapCodec<AEFluidKey> MAP_CODEC = MapCodec.of(
            (key, tag) -> tag.putString("id", key.fluid.toString()),
            tag -> new AEFluidKey(Fluid.byId(tag.getString("id")), DataComponentPatch.EMPTY));
    public static final AEKeyType TYPE = new AEKeyType(Identifier.fromNamespaceAndPath("ae2", "f"), AEFluidKey.class,
            Component.literal("Fluids")) {
        @Override
        public MapCodec<AEFluidKey> codec() {
            return MAP_CODEC;
        }

        @Override
        public AEKey readFromPacket(RegistryFriendlyByteBuf buffer) {
            // Packets likewise carry only the id here, while AE2 sends the components too.
            return new AEFluidKey(Fluid.byId(buffer.readUtf()), DataComponentPatch.EMPTY);
        }
    };

    private final Fluid fluid;
    private final DataComponentPatch components;

    private AEFluidKey(Fluid fluid, DataComponentPatch components) {
        this.fluid = fluid;
        this.components = components;
    }

    /** Null for an empty stack. */
    public static AEFluidKey of(FluidStack stack) {
        return stack == null || stack.isEmpty() ? null : new AEFluidKey(stack.getFluid(), stack.getComponentsPatch());
    }

    public static AEFluidKey of(Fluid fluid) {
        return of(new FluidStack(fluid, 1));
    }

    public Fluid getFluid() {
        return fluid;
    }

    public FluidStack toStack(int amount) {
        return new FluidStack(fluid.builtInRegistryHolder(), amount, components);
    }

    @Override
    public AEKeyType getType() {
        return TYPE;
    }

    @Override
    public Object getPrimaryKey() {
        return fluid;
    }

    @Override
    public Identifier getId() {
        return Identifier.parse(fluid.toString());
    }

    @Override
    public void writeToPacket(RegistryFriendlyByteBuf buffer) {
        buffer.writeUtf(fluid.toString());
    }

    @Override
    protected Component computeDisplayName() {
        return Component.literal(fluid.toString());
    }

    @Override
    public boolean hasComponents() {
        return !components.isEmpty();
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof AEFluidKey other && fluid == other.fluid && components.equals(other.components);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fluid, components);
    }

    @Override
    public String toString() {
        return components.isEmpty() ? fluid.toString() : fluid + "" + components.values();
    }
}
