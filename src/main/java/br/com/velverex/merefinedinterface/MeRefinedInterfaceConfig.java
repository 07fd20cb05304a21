/*
 * Declares a NeoForge config spec with a single boolean option, enableNonCompatibleTypes, which
 * defaults to true and is built once in a static initializer and read through a static accessor.
 */
package br.com.velverex.merefinedinterface;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class MeRefinedInterfaceConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue ENABLE_NON_COMPATIBLE_TYPES;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        ENABLE_NON_COMPATIBLE_TYPES = builder
            .comment(
                "Bridges resource types that only exist on one storage system by using a virtual generic key.",
                "Generic keys are never converted to ItemStacks or moved into player inventories."
            )
            .define("enableNonCompatibleTypes", true);
        // Build runs after every define call, so the finished spec includes the option.
        SPEC = builder.build();
    }

    private MeRefinedInterfaceConfig() {}

    /**
     * The option is read at each call rather than cached.
     */
    public static boolean enableNonCompatibleTypes() {
        return ENABLE_NON_COMPATIBLE_TYPES.get();
    }
}
