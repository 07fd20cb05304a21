/*
 * RS grid entry for a GenericRsResource that draws its icon, name, tooltip and amounts through the
 * wrapped AE2 key's own rendering and formatting. The entry is view-only: canExtract returns
 * false, and the extract and scroll handlers do nothing. The resource can therefore be listed and
 * requested for autocrafting, but not pulled out by hand from the grid.
 */
package br.com.velverex.merefinedinterface.bridge.generic;

import appeng.api.stacks.AmountFormat;
import appeng.client.api.AEKeyRendering;

import com.refinedmods.refinedstorage.api.network.node.grid.GridExtractMode;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.repository.ResourceRepository;
import com.refinedmods.refinedstorage.common.api.grid.GridScrollMode;
import com.refinedmods.refinedstorage.common.api.grid.strategy.GridExtractionStrategy;
import com.refinedmods.refinedstorage.common.api.grid.strategy.GridScrollingStrategy;
import com.refinedmods.refinedstorage.common.api.grid.view.AbstractGridResource;
import com.refinedmods.refinedstorage.common.api.grid.view.GridResource;
import com.refinedmods.refinedstorage.common.api.grid.view.GridResourceType;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

public final class GenericRsGridResource extends AbstractGridResource<GenericRsResource> {

    public GenericRsGridResource(final GenericRsResource resource) {
        // The name string is read once from the AE2 key's display name at construction, and the
        // third argument maps every key to an empty set.
        super(
                resource,
                resource.aeKey().getDisplayName().getString(),
                key -> Set.of()
        );
    }

    @Override
    public int getRegistryId() {
        // The registry id is the resource's hash, which is the AE2 key's hash, so two unequal keys
        // can share an id.
        return resource.hashCode();
    }

    @Override
    public List<ClientTooltipComponent> getExtractionHints(final ItemStack carried,
                                                          final ResourceRepository<GridResource> repository) {
        return List.of();
    }

    @Override
    public GridResourceType getType() {
        return GenericRsGridResourceType.INSTANCE;
    }

    @Override
    public ResourceAmount createAutocraftingRequest() {
        // Requests the AE2 key's amount per operation, raised to 1 when lower. For example, a key
        // reporting 0 gives a request of 1, and one reporting 1000 gives 1000.
        return new ResourceAmount(resource, Math.max(1, resource.aeKey().getAmountPerOperation()));
    }

    @Override
    public boolean canExtract(final ItemStack carried, final ResourceRepository<GridResource> repository) {
        // Always false, so no carried stack or repository state allows extracting this entry.
        return false;
    }

    @Override
    public void onExtract(final GridExtractMode mode,
                          final boolean cursor,
                          final GridExtractionStrategy strategy) {
    }

    @Override
    public void onScroll(final GridScrollMode mode, final GridScrollingStrategy strategy) {
    }

    @Override
    public void render(final GuiGraphicsExtractor graphics, final int x, final int y) {
        // Drawing goes through AE2's client rendering for the wrapped key, so the icon matches
        // what AE2 shows for it.
        AEKeyRendering.drawInGui(Minecraft.getInstance(), graphics, x, y, resource.aeKey());
    }

    @Override
    public String getDisplayedAmount(final ResourceRepository<GridResource> repository) {
        // The grid slot uses AE2's compact SLOT format, while the tooltip below uses FULL for the
        // exact amount.
        return resource.aeKey().formatAmount(getAmount(repository), AmountFormat.SLOT);
    }

    @Override
    public String getAmountInTooltip(final ResourceRepository<GridResource> repository) {
        return resource.aeKey().formatAmount(getAmount(repository), AmountFormat.FULL);
    }

    @Override
    public boolean is(final GridResource otherResource) {
        // Matches only another generic grid entry whose resource is equal.
        return otherResource instanceof GenericRsGridResource other && resource.equals(other.resource);
    }

    @Override
    public List<Component> getTooltip() {
        return AEKeyRendering.getTooltip(resource.aeKey());
    }

    @Override
    public Optional<TooltipComponent> getTooltipImage() {
        // No tooltip image; getTooltip supplies the text lines.
        return Optional.empty();
    }
}
