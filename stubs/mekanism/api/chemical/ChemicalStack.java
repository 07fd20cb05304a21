// Stand-in for Mekanism's ChemicalStack: a chemical and an amount.
package mekanism.api.chemical;

import net.minecraft.core.Holder;

public record ChemicalStack(Chemical chemical, long amount) {
    public ChemicalStack(Holder<Chemical> chemical, long amount) {
        this(chemical.value(), amount);
    }

    public Chemical getChemical() {
        return chemical;
    }

    public long getAmount() {
        return amount;
    }
}
