// Stand-in for NeoForge's FluidStack: a fluid, an amount and components.
package net.neoforged.neoforge.fluids;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.EMPTY, 0);

    private final Fluid fluid;
    private final int amount;
    private final DataComponentPatch components;

    public FluidStack(Holder<Fluid> fluid, int amount, DataComponentPatch components) {
        this.fluid = fluid.value();
        this.amount = amount;
        this.components = components;
    }

    public FluidStack(Fluid fluid, int amount) {
        this(fluid.builtInRegistryHolder(), amount, DataComponentPatch.EMPTY);
    }

    public Fluid getFluid() {
        return fluid;
    }

    /**
     * Gives the raw stored amount; NeoForge returns 0 when the stack is empty.
     */
    public int getAmount() {
        return amount;
    }

    public DataComponentPatch getComponentsPatch() {
        return components;
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY || amount <= 0;
    }
}
