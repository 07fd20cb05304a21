// Stand-in for Refined Storage's GridResource: one entry of a grid view.
package com.refinedmods.refinedstorage.common.api.grid.view;

import com.refinedmods.refinedstorage.api.network.node.grid.GridExtractMode;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.resource.repository.ResourceRepository;
import com.refinedmods.refinedstorage.common.api.grid.GridScrollMode;
import com.refinedmods.refinedstorage.common.api.grid.strategy.GridExtractionStrategy;
import com.refinedmods.refinedstorage.common.api.grid.strategy.GridScrollingStrategy;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

public interface GridResource {
    String getName();

    int getRegistryId();

    GridResourceType getType();

    long getAmount(ResourceRepository<GridResource> repository);

    String getDisplayedAmount(ResourceRepository<GridResource> repository);

    String getAmountInTooltip(ResourceRepository<GridResource> repository);

    ResourceKey getAutocraftingResource();

    ResourceAmount createAutocraftingRequest();

    List<ClientTooltipComponent> getExtractionHints(ItemStack carried, ResourceRepository<GridResource> repository);

    boolean canExtract(ItemStack carried, ResourceRepository<GridResource> repository);

    void onExtract(GridExtractMode mode, boolean cursor, GridExtractionStrategy strategy);

    void onScroll(GridScrollMode mode, GridScrollingStrategy strategy);

    void render(GuiGraphicsExtractor graphics, int x, int y);

    boolean is(GridResource other);

    List<Component> getTooltip();

    Optional<TooltipComponent> getTooltipImage();
}
