// Stand-in for Applied Mekanistics' MekanismKey: one AE key per chemical.
package me.ramidzkh.mekae2.ae2;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.AEKeyTypes;

import com.mojang.serialization.MapCodec;

import mekanism.api.MekanismAPI;
import mekanism.api.chemical.Chemical;
import mekanism.api.chemical.ChemicalStack;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class MekanismKey extends AEKey {
    public static final AEKeyType TYPE = new AEKeyType(Identifier.fromNamespaceAndPath("appmek", "chemical"), MekanismKey.class,
            Component.literal("Chemicals")) {
        @Override
        public MapCodec<MekanismKey> codec() {
            return MapCodec.of((key, tag) -> tag.putString("id", key.getId().toString()),
                    tag -> new MekanismKey(MekanismAPI.CHEMICAL_REGISTRY.getValue(Identifier.parse(tag.getString("id")))));
        }

        @Override
        public AEKey readFromPacket(RegistryFriendlyByteBuf buffer) {
            return new MekanismKey(MekanismAPI.CHEMICAL_REGISTRY.getValue(Identifier.parse(buffer.readUtf())));
        }
    };

    static {
        AEKeyTypes.register(TYPE);
    }

    private final Chemical chemical;

    private MekanismKey(Chemical chemical) {
        this.chemical = chemical;
    }

    /**
     * Null for an empty stack or the empty chemical.
     */
    public static MekanismKey of(ChemicalStack stack) {
        if (stack.getAmount() <= 0 || stack.getChemical() == MekanismAPI.EMPTY_CHEMICAL) {
            return null;
        }
        return new MekanismKey(stack.getChemical());
    }

    public ChemicalStack getStack() {
        return new ChemicalStack(chemical, 1);
    }

    @Override
    public AEKeyType getType() {
        return TYPE;
    }

    @Override
    public Object getPrimaryKey() {
        return chemical;
    }

    @Override
    public Identifier getId() {
        return MekanismAPI.CHEMICAL_REGISTRY.getKey(chemical);
    }

    @Override
    public void writeToPacket(RegistryFriendlyByteBuf buffer) {
        buffer.writeUtf(getId().toString());
    }

    @Override
    protected Component computeDisplayName() {
        // Shows the chemical's id as literal text, whereas Applied Mekanistics shows the
        // chemical's translated name.
        return Component.literal(chemical.toString());
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof MekanismKey other && chemical == other.chemical;
    }

    @Override
    public int hashCode() {
        return chemical.hashCode();
    }

    @Override
    public String toString() {
        return "MekanismKey[" + chemical + "]";
    }
}
