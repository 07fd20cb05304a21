// Stand-in for Soulplied Energistics' SoulKey: the one AE key for souls, loaded by name.
package com.buuz135.soulplied_energistics.applied;

import appeng.me.standin.SingletonKey;

import net.minecraft.resources.Identifier;

public final class SoulKey extends SingletonKey {
    public static final SoulKey INSTANCE = new SoulKey();

    private SoulKey() {
        super(Identifier.fromNamespaceAndPath("soulplied_energistics", "soul"), "Soul");
    }
}
