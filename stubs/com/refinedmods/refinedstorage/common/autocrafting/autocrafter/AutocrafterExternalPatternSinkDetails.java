// Stand-in for Refined Storage's AutocrafterExternalPatternSinkDetails: how an external pattern sink is shown.
package com.refinedmods.refinedstorage.common.autocrafting.autocrafter;

import net.minecraft.world.item.ItemStack;

public record AutocrafterExternalPatternSinkDetails(String name, ItemStack icon) {
}
