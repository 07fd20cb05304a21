/*
 * Acts as an RS pattern-provider node that also hands its storage to the RS network and passes
 * external pattern deliveries to the owning block entity. When the node moves between networks,
 * the owner is detached from the old RS storage before the switch and attached to the new one
 * after it. The owner is then told about the change.
 */
package br.com.velverex.merefinedinterface.bridge;

import br.com.velverex.merefinedinterface.MeRefinedInterfaceBlockEntity;

import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import com.refinedmods.refinedstorage.api.autocrafting.task.ExternalPatternSink;
import com.refinedmods.refinedstorage.api.autocrafting.task.ExternalPatternSinkId;
import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.impl.node.patternprovider.PatternProviderNetworkNode;
import com.refinedmods.refinedstorage.api.network.storage.StorageProvider;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.storage.Storage;

import java.util.Collection;

import javax.annotation.Nullable;

public final class BridgeNetworkNode extends PatternProviderNetworkNode implements StorageProvider {
    private final MeRefinedInterfaceBlockEntity owner;
    private final Storage storage;

    public BridgeNetworkNode(MeRefinedInterfaceBlockEntity owner, Storage storage, long energyUsage, int patternSlots) {
        super(energyUsage, patternSlots);
        this.owner = owner;
        this.storage = storage;
        // Each node instance gets a fresh sink id of its own from the factory.
        setId(ExternalPatternSinkId.create());
    }

    @Override
    public Storage getStorage() {
        return storage;
    }

    /**
     * RS hands over the inputs of a pattern for an external craft. The owner decides the result,
     * and the action is passed through unchanged, so a SIMULATE call stays a simulation.
     */
    public ExternalPatternSink.Result insertAll(Pattern pattern, Collection<ResourceAmount> inputs, Action action) {
        return owner.acceptAeCraftFromRs(pattern, inputs, action);
    }

    @Override
    public void setNetwork(@Nullable Network network) {
        // Read before super.setNetwork, because after that call getNetwork would return the new
        // network and the old one could no longer be detached.
        var currentNetwork = getNetwork();
        if (currentNetwork != null) {
            owner.detachFromRsStorage(currentNetwork);
        }
        super.setNetwork(network);
        if (network != null) {
            owner.attachToRsStorage(network);
        }
        // Runs on every call, including a change from null to null.
        owner.onRsNetworkChanged();
    }
}
