// Stand-in for AE2's AEBaseBlock: the base of AE2's blocks.
package appeng.block;

import net.minecraft.world.level.block.Block;

public abstract class AEBaseBlock extends Block {
    protected AEBaseBlock(Properties properties) {
        super(properties);
    }

    /** The properties of AE2's metal machine blocks. */
    public static Properties metalProps(Properties properties) {
        return properties.strength(2.2f);
    }
}
