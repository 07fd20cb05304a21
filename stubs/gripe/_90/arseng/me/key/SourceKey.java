// Stand-in for Ars Energistique's SourceKey: the one AE key for source.
package gripe._90.arseng.me.key;

import appeng.me.standin.SingletonKey;

import net.minecraft.resources.Identifier;

public final class SourceKey extends SingletonKey {
    public static final SourceKey KEY = new SourceKey();

    private SourceKey() {
        super(Identifier.fromNamespaceAndPath("arseng", "source"), "Source");
    }
}
