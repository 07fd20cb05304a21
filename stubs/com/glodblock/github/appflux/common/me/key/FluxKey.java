// Stand-in for AppFlux's FluxKey: one AE key per energy type.
package com.glodblock.github.appflux.common.me.key;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.AEKeyTypes;

import com.glodblock.github.appflux.common.me.key.type.EnergyType;
import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class FluxKey extends AEKey {
    private static final Map<EnergyType, FluxKey> KEYS = new EnumMap<>(EnergyType.class);
    public static final AEKeyType TYPE = new AEKeyType(Identifier.fromNamespaceAndPath("appflux", "flux"), FluxKey.class,
            Component.literal("Energy")) {
        @Override
        public MapCodec<FluxKey> codec() {
            return MapCodec.of((key, tag) -> tag.putString("energy", key.energyType.name()),
                    tag -> of(EnergyType.valueOf(tag.getString("energy"))));
        }

        @Override
        public AEKey readFromPacket(RegistryFriendlyByteBuf buffer) {
            return of(EnergyType.valueOf(buffer.readUtf()));
        }
    };

    static {
        AEKeyTypes.register(TYPE);
    }

    private final EnergyType energyType;

    private FluxKey(EnergyType energyType) {
        this.energyType = energyType;
    }

    public static synchronized FluxKey of(EnergyType energyType) {
        return KEYS.computeIfAbsent(energyType, FluxKey::new);
    }

    public EnergyType getEnergyType() {
        return energyType;
    }

    @Override
    public AEKeyType getType() {
        return TYPE;
    }

    @Override
    public Object getPrimaryKey() {
        return energyType;
    }

    @Override
    public Identifier getId() {
        return Identifier.fromNamespaceAndPath("appflux", energyType.name().toLowerCase());
    }

    @Override
    public void writeToPacket(RegistryFriendlyByteBuf buffer) {
        buffer.writeUtf(energyType.name());
    }

    @Override
    protected Component computeDisplayName() {
        return Component.literal(energyType.name());
    }

    @Override
    public String toString() {
        return "FluxKey[" + energyType + "]";
    }
}
