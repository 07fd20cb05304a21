// Stand-in for Minecraft's Fluid: equal by identity, named by its registry id.
package net.minecraft.world.level.material;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;

public class Fluid {
    private static final Map<String, Fluid> BY_ID = new ConcurrentHashMap<>();
    private final String id;
    private final Holder<Fluid> holder = Holder.direct(this);

    public Fluid(String id) {
        this.id = id;
        BY_ID.put(id, this);
    }

    /**
     * The fluid with this registry id, or null (as the fluid registry's lookup; used by resource codecs).
     */
    public static Fluid byId(String id) {
        return Fluids.EMPTY == null ? null : BY_ID.get(id); // touching Fluids makes the vanilla fluids exist
    }

    public Holder<Fluid> builtInRegistryHolder() {
        return holder;
    }

    @Override
    public String toString() {
        return id;
    }
}
