/*
 * Bridges an AE2 grid node and an RS network node so that each network sees the other's storage
 * and can run the other's autocrafting patterns. Each server tick updates RS activeness, moves
 * finished RS task outputs into AE2, drains the transit queues, starts RS tasks and AE2
 * calculations whose quiet period has passed, and submits finished AE2 plans. Every 10 ticks it
 * refreshes the bridged AE2 storage view, and every 20 ticks it re-syncs terminal key types and
 * patterns. Crafts pushed from AE2 (pushPattern) or accepted from RS (acceptAeCraftFromRs) stage
 * their ingredients first. They are then merged into per-pattern or per-output batches, and the
 * outputs each side still owes are tracked in pendingRsOutputs and pendingAeOutputsForRs. Transit
 * amounts, reservations, owed outputs and AE2 crafts are saved with the block, and AE2
 * calculations still running are saved as queued crafts.
 */
package br.com.velverex.merefinedinterface;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.GridFlags;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.CraftingSubmitErrorCode;
import appeng.api.networking.crafting.ICraftingLink;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.crafting.ICraftingRequester;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.IStorageMounts;
import appeng.api.storage.IStorageProvider;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageHelper;
import appeng.api.util.KeyTypeSelectionHost;
import appeng.blockentity.grid.AENetworkedBlockEntity;

import br.com.velverex.merefinedinterface.bridge.AeNetworkStorage;
import br.com.velverex.merefinedinterface.bridge.BridgeCallContext;
import br.com.velverex.merefinedinterface.bridge.BridgeConversions;
import br.com.velverex.merefinedinterface.bridge.BridgeNetworkNode;
import br.com.velverex.merefinedinterface.bridge.RsNetworkStorage;
import br.com.velverex.merefinedinterface.bridge.RsPatternDetails;

import com.google.common.collect.ImmutableSet;
import com.mojang.serialization.Codec;
import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import com.refinedmods.refinedstorage.api.autocrafting.PatternBuilder;
import com.refinedmods.refinedstorage.api.autocrafting.PatternType;
import com.refinedmods.refinedstorage.api.autocrafting.task.ExternalPatternSink;
import com.refinedmods.refinedstorage.api.autocrafting.task.ExternalPatternSinkId;
import com.refinedmods.refinedstorage.api.autocrafting.task.Task;
import com.refinedmods.refinedstorage.api.autocrafting.task.TaskImpl;
import com.refinedmods.refinedstorage.api.autocrafting.task.TaskPlan;
import com.refinedmods.refinedstorage.api.autocrafting.task.TaskState;
import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.autocrafting.AutocraftingNetworkComponent;
import com.refinedmods.refinedstorage.api.network.energy.EnergyNetworkComponent;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.resource.list.MutableResourceList;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.api.storage.Storage;
import com.refinedmods.refinedstorage.api.storage.root.RootStorageListener;
import com.refinedmods.refinedstorage.common.api.RefinedStorageApi;
import com.refinedmods.refinedstorage.common.api.support.network.InWorldNetworkNodeContainer;
import com.refinedmods.refinedstorage.common.api.support.network.NetworkNodeContainerProvider;
import com.refinedmods.refinedstorage.common.api.support.resource.PlatformResourceKey;
import com.refinedmods.refinedstorage.common.autocrafting.autocrafter.AutocrafterExternalPatternSinkDetails;
import com.refinedmods.refinedstorage.common.support.resource.ResourceCodecs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Future;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MeRefinedInterfaceBlockEntity extends AENetworkedBlockEntity
        implements IStorageProvider, ICraftingProvider, ICraftingRequester, RootStorageListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(MeRefinedInterfaceBlockEntity.class);
    /**
     * Passed to the bridge node as its pattern capacity, and also caps how many pattern slots
     * syncAePatternsIntoRs and clearSyncedPatterns write.
     */
    private static final int RS_PATTERN_CAPACITY = 8192;
    /**
     * Used both as the RS node's energy usage and as the AE2 node's idle power usage;
     * updateRsActiveness compares stored RS energy against the node's usage.
     */
    private static final long RS_ENERGY_USAGE = 2;
    /**
     * A queued AE2 batch starts this many ticks after its latest addition, because each addition
     * keeps the later ready tick. For example, crafts accepted at ticks 100 and 103 are calculated
     * together from tick 108.
     */
    private static final long AE_BATCH_QUIET_TICKS = 5;
    /**
     * Delay before a calculated AE2 plan is submitted again after a CPU-related submit error; the
     * plan is kept, not recalculated.
     */
    private static final long AE_CPU_RETRY_TICKS = 20;
    /**
     * Delay before an AE2 craft is calculated again after a calculation failure, missing items, a
     * simulation-only plan or a non-retryable submit error.
     */
    private static final long AE_CALCULATION_RETRY_TICKS = 100;
    /**
     * A queued RS batch starts this many ticks after its latest push, so pushes arriving close
     * together become one task with several iterations.
     */
    private static final long RS_BATCH_QUIET_TICKS = 5;
    /**
     * Delay before a queued RS batch is tried again when no other provider holds its pattern, the
     * pattern has no outputs, or starting the task throws.
     */
    private static final long RS_TASK_RETRY_TICKS = 20;
    /**
     * Adapts the platform resource codec to plain ResourceKey for saving the bridge's maps.
     * Encoding casts each key to PlatformResourceKey, so saving a key of any other type throws
     * ClassCastException.
     */
    private static final Codec<ResourceKey> RESOURCE_CODEC =
            ResourceCodecs.CODEC.xmap(resource -> resource, resource -> (PlatformResourceKey) resource);

    /**
     * Actor used for every RS insert and extract made by the bridge.
     */
    private final Actor rsActor = () -> "ME Refined Interface";
    private final IActionSource aeActionSource = IActionSource.ofMachine(this);
    /**
     * Handed to the RS node and used as the insert target when staging AE2 ingredients for RS
     * crafts; its reservations are saved as bridgeStagedForRs.
     */
    private final AeNetworkStorage aeNetworkStorage = new AeNetworkStorage(this);
    /**
     * Mounted into AE2 storage by mountInventories, used as the insert target when staging RS
     * ingredients for AE2 crafts, and read for the resource mix in syncTerminalKeyTypes; its
     * reservations are saved as bridgeStagedForAe.
     */
    private final RsNetworkStorage rsNetworkStorage = new RsNetworkStorage(this);
    private final BridgeNetworkNode rsNode = new BridgeNetworkNode(this, aeNetworkStorage, RS_ENERGY_USAGE,
            RS_PATTERN_CAPACITY);
    private final NetworkNodeContainerProvider rsContainerProvider =
            RefinedStorageApi.INSTANCE.createNetworkNodeContainerProvider();
    /**
     * AE2 calculations already started; each entry leaves this list once it is submitted or put
     * back into queuedAeCrafts.
     */
    private final List<PendingAeCraft> pendingAeCrafts = new ArrayList<>();
    /**
     * AE2 crafts waiting for their ready tick, one merged batch per output key; insertion order
     * sets the order in which calculations are started.
     */
    private final Map<AEKey, QueuedAeCraft> queuedAeCrafts = new LinkedHashMap<>();
    /**
     * RS crafts pushed from AE2 and waiting to become RS tasks, one merged batch per pattern.
     */
    private final Map<Pattern, QueuedRsCraft> queuedRsCrafts = new LinkedHashMap<>();
    /**
     * Started RS tasks whose outputs have not all been moved into AE2 yet.
     */
    private final List<PendingRsTaskDelivery> pendingRsTaskDeliveries = new ArrayList<>();
    /**
     * Links of submitted AE2 jobs; finished or cancelled links are pruned in getRequestedJobs, and
     * jobStateChange drops a link outright.
     */
    private final Set<ICraftingLink> requestedAeJobs = new HashSet<>();
    /**
     * Output and byproduct amounts expected from RS tasks this bridge started; stageRsOutputForAe
     * can never stage more than this.
     */
    private final Map<ResourceKey, Long> pendingRsOutputs = new HashMap<>();

    /**
     * Output and byproduct amounts that AE2 crafts accepted from RS still owe to RS; RS inserts
     * reported through afterInsert reduce them.
     */
    private final Map<ResourceKey, Long> pendingAeOutputsForRs = new HashMap<>();
    /**
     * Amounts held by this block entity on their way into AE2, inserted by drainRecipeTransit in
     * insertion order.
     */
    private final Map<ResourceKey, Long> transitToAe = new LinkedHashMap<>();
    /**
     * Amounts held by this block entity on their way into RS storage, inserted by
     * drainRecipeTransit in insertion order.
     */
    private final Map<ResourceKey, Long> transitToRs = new LinkedHashMap<>();
    /**
     * Per terminal host, the key types already handled. Hosts are compared by identity, and a type
     * the host later disables is not enabled again while the host stays on the grid.
     */
    private final Map<KeyTypeSelectionHost, Set<AEKeyType>> observedTerminalKeyTypes = new IdentityHashMap<>();
    /**
     * Immutable snapshot mapping each RS pattern built from an AE2 pattern back to its AE2
     * details; replaced as a whole by syncAePatternsIntoRs and looked up by acceptAeCraftFromRs.
     */
    private Map<Pattern, IPatternDetails> aeDetailsByRsPattern = Map.of();
    /**
     * RS patterns wrapped as AE2 details and offered to AE2 through getAvailablePatterns.
     */
    private List<IPatternDetails> rsPatternsForAe = List.of();
    /**
     * Tick counter for all ready and retry ticks; it is not saved, so crafts restored by loadTag
     * are scheduled relative to the counter of the new instance.
     */
    private long ticks;
    /**
     * Set when the AE2 storage cache must be rebuilt; cleared only once a grid was available to
     * rebuild it.
     */
    private boolean rsStorageCacheDirty = true;
    private boolean terminalKeyTypesDirty = true;
    /**
     * Bridge state seen on the previous tick, used to detect transitions in serverTick.
     */
    private boolean bridgeWasActive;

    public MeRefinedInterfaceBlockEntity(final BlockPos pos, final BlockState state) {
        super(MeRefinedInterfaceMod.ME_REFINED_INTERFACE_BLOCK_ENTITY.get(), pos, state);
        // Describes the bridge as an external pattern sink in RS.
        rsNode.setDetailsProvider(() -> new AutocrafterExternalPatternSinkDetails(
                "ME Refined Interface",
                new ItemStack(MeRefinedInterfaceMod.ME_REFINED_INTERFACE_ITEM.get())
        ));

        // The container is only registered here; clearRemoved initializes it in the level with
        // onRsNetworkChanged as the change callback.
        final InWorldNetworkNodeContainer rsNodeContainer = RefinedStorageApi.INSTANCE
                .createNetworkNodeContainer(this, rsNode)
                .name("ME Refined Interface")
                .build();
        rsContainerProvider.addContainer(rsNodeContainer);

        getMainNode()
                .setVisualRepresentation(MeRefinedInterfaceMod.ME_REFINED_INTERFACE_ITEM.get())
                .setFlags(GridFlags.REQUIRE_CHANNEL)
                .setIdlePowerUsage(RS_ENERGY_USAGE)
                .addService(IStorageProvider.class, this)
                .addService(ICraftingProvider.class, this)
                .addService(ICraftingRequester.class, this);
    }

    /**
     * Static ticker entry point that forwards to the instance tick.
     */
    public static void serverTick(
            final Level level,
            final BlockPos pos,
            final BlockState state,
            final MeRefinedInterfaceBlockEntity blockEntity
    ) {
        blockEntity.serverTick();
    }

    private void serverTick() {
        ticks++;
        // Activeness is updated first so the transition check and every later step in this tick
        // see the current state.
        updateRsActiveness();
        final boolean bridgeActive = isBridgeActive();
        // On a transition both caches are marked dirty, so AE2 rebuilds its storage view and
        // terminal key types are checked again.
        if (bridgeActive != bridgeWasActive) {
            bridgeWasActive = bridgeActive;
            rsStorageCacheDirty = true;
            terminalKeyTypesDirty = true;
        }
        updateVisualState();
        rsNode.doWork();
        // Deliveries run before the transit drain, so leftovers that AE2 refused during delivery
        // get another insert attempt in the same tick.
        deliverCompletedRsTasksToAe();
        drainRecipeTransit();
        startQueuedRsTasks();
        startQueuedAeCalculations();
        processPendingAeCrafts();

        if (ticks % 10 == 0) {
            // Periodically refresh the bridged AE2 storage view.
            aeNetworkStorage.refresh();
        }

        // If no grid is present the flag stays set and the refresh is tried again on every tick.
        if (rsStorageCacheDirty && refreshAeStorageCache()) {
            rsStorageCacheDirty = false;
        }
        if (ticks % 20 == 0) {
            syncTerminalKeyTypes();
            syncPatterns();
        }
    }

    /**
     * Returns false when the AE2 node has no grid, so the caller keeps the dirty flag set.
     */
    private boolean refreshAeStorageCache() {
        final var grid = getMainNode().getGrid();
        if (grid == null) {
            return false;
        }

        // Rebuild node content first, then make AE2 drop its cached storage snapshot.
        IStorageProvider.requestUpdate(getMainNode());
        grid.getStorageService().invalidateCache();
        return true;
    }

    /**
     * Turns on, in every key type selection host on the grid, each key type that currently has a
     * positive amount in the bridged RS storage and that the host has not been given before.
     */
    private void syncTerminalKeyTypes() {
        final var grid = getMainNode().getGrid();
        if (!isBridgeActive() || grid == null) {
            // Only a missing grid forgets the observations; an inactive bridge with a grid keeps
            // them, so hosts are not treated as new after a short outage.
            if (grid == null) {
                observedTerminalKeyTypes.clear();
            }
            return;
        }

        // Collect the key type selection hosts currently on the grid.
        final var gridHosts = Collections.newSetFromMap(new IdentityHashMap<KeyTypeSelectionHost, Boolean>());
        boolean newHostsFound = false;
        // Hosts are found by scanning the owners of all grid nodes, so any node owner implementing
        // KeyTypeSelectionHost takes part.
        for (final var node : grid.getNodes()) {
            if (node.getOwner() instanceof KeyTypeSelectionHost host) {
                gridHosts.add(host);
                // A host that was not observed before forces a pass even when the resource mix has
                // not changed.
                newHostsFound |= !observedTerminalKeyTypes.containsKey(host);
            }
        }
        // Forget hosts that left the grid.
        observedTerminalKeyTypes.keySet().retainAll(gridHosts);
        // Only re-apply when a new host appeared or the stored resource mix changed.
        if (!terminalKeyTypesDirty && !newHostsFound) {
            return;
        }

        // The resource mix is read from the RS-backed storage, so only types present on the RS
        // side are considered.
        final var availableStacks = new KeyCounter();
        rsNetworkStorage.getAvailableStacks(availableStacks);
        // Only types with a positive amount count as present.
        final Set<AEKeyType> typesInNetwork = new HashSet<>();
        for (final var entry : availableStacks) {
            if (entry.getLongValue() > 0) {
                typesInNetwork.add(entry.getKey().getType());
            }
        }

        for (final var gridHost : gridHosts) {
            final var observedTypes = observedTerminalKeyTypes.computeIfAbsent(
                    gridHost,
                    host -> new HashSet<>()
            );
            final var keyTypeSelection = gridHost.getKeyTypeSelection();
            final var enabledMap = keyTypeSelection.enabled();

            for (final var keyType : typesInNetwork) {
                // Set.add returns false for a type already handled for this host, so it is skipped
                // and a later manual change by the host is respected.
                if (!observedTypes.add(keyType)) {
                    continue;
                }
                // Only an explicit false is changed; a type with no entry in the map is left as it
                // is.
                if (Boolean.FALSE.equals(enabledMap.get(keyType))) {
                    keyTypeSelection.setEnabled(keyType, true);
                    LOGGER.info("Enabled bridged AE2 resource type {} on {}", keyType.getId(), gridHost.getClass().getName());
                }
            }
        }
        terminalKeyTypesDirty = false;
    }

    /**
     * Mirrors isBridgeActive into the block's ACTIVE property on the server, writing the state
     * only when it differs and only when the block has that property.
     */
    private void updateVisualState() {
        if (level == null || level.isClientSide()) {
            return;
        }

        final BlockState state = getBlockState();
        final boolean active = isBridgeActive();
        if (state.hasProperty(MeRefinedInterfaceBlock.ACTIVE)
                && state.getValue(MeRefinedInterfaceBlock.ACTIVE) != active) {
            level.setBlock(worldPosition, state.setValue(MeRefinedInterfaceBlock.ACTIVE, active), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Keeps the RS node active only while the chunk is loaded, the node has a network and, when RS
     * energy is required, the network stores at least the node's usage. For example, with a usage
     * of 2 and 1 stored, the node is switched inactive.
     */
    private void updateRsActiveness() {
        Network rsNetwork = rsNode.getNetwork();
        boolean rsNodeShouldBeActive = level != null
                && level.isLoaded(worldPosition)
                && rsNetwork != null
                && (!RefinedStorageApi.INSTANCE.isEnergyRequired() || rsNetwork.getComponent(EnergyNetworkComponent.class).getStored() >= rsNode.getEnergyUsage());
        // setActive is called only on a change, so an unchanged state triggers nothing.
        if (rsNodeShouldBeActive != rsNode.isActive()) {
            rsNode.setActive(rsNodeShouldBeActive);
        }
    }

    /**
     * True only when the block is not removed, the AE2 node is active and the RS node has a
     * network and is active; every transfer path checks this through the getters below.
     */
    public boolean isBridgeActive() {
        return !isRemoved()
                && getMainNode().isActive()
                && rsNode.getNetwork() != null
                && rsNode.isActive();
    }

    /**
     * Connected means the node has a network or grid; active additionally requires that side's
     * node to be active.
     */
    public boolean isAeConnected() {
        return !isRemoved() && getMainNode().isReady() && getMainNode().getGrid() != null;
    }

    public boolean isAeActive() {
        return isAeConnected() && getMainNode().isActive();
    }

    public boolean isRsConnected() {
        return !isRemoved() && rsNode.getNetwork() != null;
    }

    public boolean isRsActive() {
        return isRsConnected() && rsNode.isActive();
    }

    public NetworkNodeContainerProvider getRsContainerProvider() {
        return rsContainerProvider;
    }

    public IActionSource getAeActionSource() {
        return aeActionSource;
    }

    public Actor getRsActor() {
        return rsActor;
    }

    /**
     * Returns null whenever the bridge is inactive, even if a grid exists, so callers skip their
     * work.
     */
    public MEStorage getAeInventory() {
        final var grid = getMainNode().getGrid();
        return isBridgeActive() && grid != null ? grid.getStorageService().getInventory() : null;
    }

    /**
     * Returns null whenever the bridge is inactive, so deliveries, transit drains and crafted-item
     * inserts do nothing.
     */
    public Storage getRsStorage() {
        Network rsNetwork = rsNode.getNetwork();
        return isBridgeActive() && rsNetwork != null
                ? rsNetwork.getComponent(StorageNetworkComponent.class)
                : null;
    }

    public Network getRsNetwork() {
        return isBridgeActive() ? rsNode.getNetwork() : null;
    }

    @Override
    public void clearRemoved() {
        // The RS container is initialized after the block entity is back in the level, with
        // onRsNetworkChanged as its change callback.
        super.clearRemoved();
        rsContainerProvider.initialize(level, this::onRsNetworkChanged);
    }

    @Override
    public void setRemoved() {
        // Removes the RS container, cancels running AE2 calculations and cancels the submitted AE2
        // jobs before the block entity itself is removed.
        rsContainerProvider.remove(level);
        pendingAeCrafts.forEach(PendingAeCraft::cancelCalculation);
        requestedAeJobs.forEach(ICraftingLink::cancel);
        super.setRemoved();
    }

    /**
     * Server-only reaction to RS network changes: re-syncs patterns, refreshes the bridged storage
     * view and marks both caches dirty.
     */
    public void onRsNetworkChanged() {
        if (level == null || level.isClientSide()) {
            return;
        }

        syncPatterns();
        aeNetworkStorage.refresh();
        rsStorageCacheDirty = true;
        terminalKeyTypesDirty = true;
    }

    /**
     * Registers this block entity as a listener on the RS storage, which is what drives changed
     * and afterInsert.
     */
    public void attachToRsStorage(final Network network) {
        network.getComponent(StorageNetworkComponent.class).addListener(this);
    }

    public void detachFromRsStorage(final Network network) {
        network.getComponent(StorageNetworkComponent.class).removeListener(this);
    }

    /**
     * Mounts the RS-backed storage into AE2 at priority -1000.
     */
    public void mountInventories(final IStorageMounts mounts) {
        mounts.mount(rsNetworkStorage, -1_000);
    }

    @Override
    public List<IPatternDetails> getAvailablePatterns() {
        return rsPatternsForAe;
    }

    @Override
    public boolean pushPattern(final IPatternDetails patternDetails, final KeyCounter[] inputHolder) {
        if (!(patternDetails instanceof RsPatternDetails rsPatternDetails) || !isBridgeActive()) {
            return false;
        }

        final Pattern pattern = rsPatternDetails.pattern();
        final Network network = rsNode.getNetwork();
        if (network == null) {
            return false;
        }
        final var provider = network.getComponent(AutocraftingNetworkComponent.class).getProviderByPattern(pattern);
        // No provider means RS has nothing to run the pattern on; a provider equal to the bridge
        // node itself would send the craft back to AE2, so both cases are rejected.
        if (provider == null || provider == rsNode) {
            return false;
        }

        // Ingredients are kept per input slot and also summed overall. For example, 2 iron in slot
        // 0 and 2 iron in slot 1 give slots {0: iron 2, 1: iron 2} and an overall requirement of
        // iron 4.
        final var ingredientsByIndex = new LinkedHashMap<Integer, Map<ResourceKey, Long>>();
        final var initialRequirements = new LinkedHashMap<ResourceKey, Long>();
        for (int slot = 0; slot < inputHolder.length; slot++) {
            final var slotIngredients = new LinkedHashMap<ResourceKey, Long>();
            for (final var input : inputHolder[slot]) {
                final var resource = BridgeConversions.toRs(input.getKey());
                if (resource.isEmpty()) {
                    // A single input key that has no RS form rejects the whole push before
                    // anything is staged.
                    return false;
                }
                slotIngredients.merge(resource.get(), input.getLongValue(), Long::sum);
                initialRequirements.merge(resource.get(), input.getLongValue(), Long::sum);
            }
            ingredientsByIndex.put(slot, slotIngredients);
        }

        final var rsInitialRequirements = initialRequirements.entrySet().stream()
                .filter(entry -> entry.getValue() > 0)
                .map(entry -> new ResourceAmount(entry.getKey(), entry.getValue()))
                .toList();
        // A simulated insert of every requirement must succeed in full before the real insert
        // runs.
        if (!canInsertAllIntoRs(aeNetworkStorage, rsInitialRequirements)) {
            return false;
        }
        final var stagedInitialRequirements = insertAllIntoRs(aeNetworkStorage, rsInitialRequirements);
        final long stagedAmount = stagedInitialRequirements.stream().mapToLong(ResourceAmount::amount).sum();
        final long requiredAmount = rsInitialRequirements.stream().mapToLong(ResourceAmount::amount).sum();
        // The check compares totals; if the real insert stopped short, what was staged is handed
        // back and AE2 is told the push failed.
        if (stagedAmount != requiredAmount) {
            rollbackRsReservation(stagedInitialRequirements);
            return false;
        }

        // Each push adds one iteration to the pattern's batch and moves its ready tick to at least
        // RS_BATCH_QUIET_TICKS from now.
        queuedRsCrafts.compute(pattern, (key, queuedCraft) -> {
            final var craft = queuedCraft == null ? new QueuedRsCraft() : queuedCraft;
            craft.add(ingredientsByIndex, initialRequirements, ticks + RS_BATCH_QUIET_TICKS);
            return craft;
        });
        setChanged();
        return true;
    }

    @Override
    public boolean isBusy() {
        // Pushed patterns are queued, so the bridge never reports busy.
        return false;
    }

    public ExternalPatternSink.Result acceptAeCraftFromRs(
            final Pattern pattern,
            final Collection<ResourceAmount> resourcesHint,
            final Action action
    ) {
        final var patternDetails = aeDetailsByRsPattern.get(pattern);
        final var grid = getMainNode().getGrid();
        if (patternDetails == null || grid == null) {
            return ExternalPatternSink.Result.REJECTED;
        }

        final AEKey output = patternDetails.getPrimaryOutput().what();
        if (BridgeConversions.toRs(output).isEmpty()) {
            return ExternalPatternSink.Result.REJECTED;
        }

        // The output must be craftable in AE2 and every hinted ingredient must fit in a simulated
        // insert, or RS gets REJECTED.
        if (!grid.getCraftingService().isCraftable(output) || !canInsertAllIntoAe(rsNetworkStorage, resourcesHint)) {
            return ExternalPatternSink.Result.REJECTED;
        }

        if (action == Action.SIMULATE) {
            return ExternalPatternSink.Result.ACCEPTED;
        }

        final var insertedIngredients = insertAllIntoAe(rsNetworkStorage, resourcesHint);
        final long insertedAmount = insertedIngredients.stream().mapToLong(ResourceAmount::amount).sum();
        final long requestedAmount = resourcesHint.stream().mapToLong(ResourceAmount::amount).sum();
        if (insertedAmount != requestedAmount) {
            // Partial staging: hand the staged ingredients back and reject the craft.
            rollbackAeReservation(insertedIngredients);
            // The AE2 storage cache is invalidated on both paths, since items have moved either
            // way.
            grid.getStorageService().invalidateCache();
            return ExternalPatternSink.Result.REJECTED;
        }
        grid.getStorageService().invalidateCache();

        final long outputAmount = patternDetails.getPrimaryOutput().amount();
        // Owed outputs cover every output and byproduct for one iteration.
        addPendingAeOutputsForRs(pattern, 1);
        // Crafts for the same output merge. For example, a pattern yielding 4 planks accepted
        // twice within the quiet period becomes one queued AE2 craft of 8 planks.
        queueAeCraft(output, outputAmount, ticks + AE_BATCH_QUIET_TICKS);
        setChanged();
        return ExternalPatternSink.Result.ACCEPTED;
    }

    @Override
    public ImmutableSet<ICraftingLink> getRequestedJobs() {
        // Cancelled or finished links are pruned before the copy is returned, so AE2 and
        // saveAdditional see only live jobs.
        requestedAeJobs.removeIf(link -> link.isCanceled() || link.isDone());
        return ImmutableSet.copyOf(requestedAeJobs);
    }

    @Override
    public long insertCraftedItems(
            final ICraftingLink link,
            final AEKey what,
            final long amount,
            final Actionable mode
    ) {
        final var resource = BridgeConversions.toRs(what);
        final var rsStorage = getRsStorage();
        if (rsStorage == null || resource.isEmpty()) {
            return 0;
        }

        return rsStorage.insert(resource.get(), amount, BridgeConversions.toRs(mode), rsActor);
    }

    @Override
    public void jobStateChange(final ICraftingLink link) {
        // Any state change drops the link from the requested set.
        requestedAeJobs.remove(link);
        setChanged();
    }

    @Override
    public long beforeInsert(final ResourceKey resource, final long amount) {
        return 0;
    }

    @Override
    public long afterInsert(final ResourceKey resource, final long amount) {
        // Inserts into RS storage count against the outputs still owed to RS.
        removePendingAeOutputForRs(resource, amount);
        return 0;
    }

    /**
     * Any RS storage change marks both caches dirty; the AE2 cache is rebuilt on the next tick
     * that has a grid.
     */
    @Override
    public void changed(final MutableResourceList.OperationResult operationResult) {
        rsStorageCacheDirty = true;
        terminalKeyTypesDirty = true;
    }

    @Override
    public void loadTag(final ValueInput input) {
        super.loadTag(input);

        input.read("bridgeRsSinkId", UUIDUtil.CODEC).ifPresent(id -> rsNode.setId(new ExternalPatternSinkId(id)));

        requestedAeJobs.clear();
        for (final ValueInput linkInput : input.childrenListOrEmpty("bridgeAeLinks")) {
            requestedAeJobs.add(StorageHelper.loadCraftingLink(linkInput, this));
        }

        // Items in transit or staged, and what each side still owes the other, survive a reload.
        loadAmounts(input, "bridgeTransitToAe", RESOURCE_CODEC, transitToAe);
        loadAmounts(input, "bridgeTransitToRs", RESOURCE_CODEC, transitToRs);
        loadAmounts(input, "bridgeStagedForRs", RESOURCE_CODEC, aeNetworkStorage.getReservations());
        loadAmounts(input, "bridgeStagedForAe", AEKey.CODEC, rsNetworkStorage.getReservations());
        loadAmounts(input, "bridgePendingRsOutputs", RESOURCE_CODEC, pendingRsOutputs);
        loadAmounts(input, "bridgePendingAeOutputsForRs", RESOURCE_CODEC, pendingAeOutputsForRs);
        // Saved AE2 crafts, including calculations that were running at save time, are queued
        // again with a fresh quiet period measured from this instance's tick counter.
        final Map<AEKey, Long> aeCrafts = new LinkedHashMap<>();
        loadAmounts(input, "bridgeQueuedAeCrafts", AEKey.CODEC, aeCrafts);
        queuedAeCrafts.clear();
        aeCrafts.forEach((key, amount) -> queueAeCraft(key, amount, ticks + AE_BATCH_QUIET_TICKS));
    }

    @Override
    public void saveAdditional(final ValueOutput output) {
        super.saveAdditional(output);

        output.store("bridgeRsSinkId", UUIDUtil.CODEC, rsNode.getId().id());

        final var links = output.childrenList("bridgeAeLinks");
        for (final ICraftingLink link : getRequestedJobs()) {
            link.writeToNBT(links.addChild());
        }

        saveAmounts(output, "bridgeTransitToAe", RESOURCE_CODEC, transitToAe);
        saveAmounts(output, "bridgeTransitToRs", RESOURCE_CODEC, transitToRs);
        saveAmounts(output, "bridgeStagedForRs", RESOURCE_CODEC, aeNetworkStorage.getReservations());
        saveAmounts(output, "bridgeStagedForAe", AEKey.CODEC, rsNetworkStorage.getReservations());
        saveAmounts(output, "bridgePendingRsOutputs", RESOURCE_CODEC, pendingRsOutputs);
        saveAmounts(output, "bridgePendingAeOutputsForRs", RESOURCE_CODEC, pendingAeOutputsForRs);
        // Calculations still running are saved as queued crafts and are calculated again on load.
        final Map<AEKey, Long> aeCrafts = new LinkedHashMap<>();
        // Queued crafts and running calculations for the same key merge with saturation. For
        // example, 8 queued and 16 being calculated are saved as 24.
        queuedAeCrafts.forEach((key, craft) -> aeCrafts.merge(key, craft.amount(), MeRefinedInterfaceBlockEntity::saturatedAdd));
        pendingAeCrafts.forEach(craft -> aeCrafts.merge(craft.output(), craft.amount(), MeRefinedInterfaceBlockEntity::saturatedAdd));
        saveAmounts(output, "bridgeQueuedAeCrafts", AEKey.CODEC, aeCrafts);
    }

    /**
     * Writes each entry of the map as a child holding its encoded key and its amount, in the map's
     * iteration order.
     */
    private static <K> void saveAmounts(final ValueOutput output, final String name, final Codec<K> codec,
            final Map<K, Long> amounts) {
        final var list = output.childrenList(name);
        amounts.forEach((key, amount) -> {
            final ValueOutput child = list.addChild();
            child.store("key", codec, key);
            child.putLong("amount", amount);
        });
    }

    /**
     * Clears the target map, then reads each child; a child whose key fails to decode is skipped,
     * and a missing amount reads as 0.
     */
    private static <K> void loadAmounts(final ValueInput input, final String name, final Codec<K> codec,
            final Map<K, Long> amounts) {
        amounts.clear();
        for (final ValueInput child : input.childrenListOrEmpty(name)) {
            child.read("key", codec).ifPresent(key -> amounts.put(key, child.getLongOr("amount", 0L)));
        }
    }

    /**
     * Starts an AE2 calculation for each queued craft whose ready tick has passed and moves it to
     * pendingAeCrafts; a craft whose calculation throws stays queued and is tried again
     * AE_CALCULATION_RETRY_TICKS later.
     */
    private void startQueuedAeCalculations() {
        final var grid = getMainNode().getGrid();
        if (grid == null || level == null || queuedAeCrafts.isEmpty()) {
            return;
        }

        final var iterator = queuedAeCrafts.entrySet().iterator();
        while (iterator.hasNext()) {
            final var entry = iterator.next();
            final QueuedAeCraft queuedCraft = entry.getValue();
            if (ticks < queuedCraft.readyTick()) {
                continue;
            }

            try {
                // REPORT_MISSING_ITEMS lets the plan come back with missing items, which
                // processPendingAeCrafts checks before submitting.
                final Future<ICraftingPlan> future = grid.getCraftingService().beginCraftingCalculation(
                        level,
                        () -> aeActionSource,
                        entry.getKey(),
                        queuedCraft.amount(),
                        CalculationStrategy.REPORT_MISSING_ITEMS
                );
                pendingAeCrafts.add(new PendingAeCraft(entry.getKey(), queuedCraft.amount(), future));
                iterator.remove();
            } catch (final RuntimeException exception) {
                queuedCraft.retryAt(ticks + AE_CALCULATION_RETRY_TICKS);
                LOGGER.error("Failed to calculate a batched AE2 crafting job through bridge; keeping it queued", exception);
            }
        }
    }

    /**
     * Turns each ready RS batch into one RS task on the pattern's provider. The task's plan uses
     * the merged per-slot ingredients and initial requirements for all pushed iterations.
     */
    private void startQueuedRsTasks() {
        final var network = rsNode.getNetwork();
        if (network == null || queuedRsCrafts.isEmpty()) {
            return;
        }

        final var autocrafting = network.getComponent(AutocraftingNetworkComponent.class);
        final var iterator = queuedRsCrafts.entrySet().iterator();
        while (iterator.hasNext()) {
            final var entry = iterator.next();
            final Pattern pattern = entry.getKey();
            final QueuedRsCraft queuedCraft = entry.getValue();
            if (ticks < queuedCraft.readyTick()) {
                continue;
            }

            final var provider = autocrafting.getProviderByPattern(pattern);
            // A missing provider, a provider that is the bridge node itself, or a pattern without
            // outputs delays the batch by RS_TASK_RETRY_TICKS instead of dropping it.
            if (provider == null || provider == rsNode || pattern.layout().outputs().isEmpty()) {
                queuedCraft.retryAt(ticks + RS_TASK_RETRY_TICKS);
                continue;
            }

            final ResourceAmount primaryOutput = pattern.layout().outputs().getFirst();
            // Plan amount is the first output's amount times the iteration count, saturating. For
            // example, 2 gears per iteration over 3 pushes plans 6 gears.
            final long outputAmount = saturatedMultiply(primaryOutput.amount(), queuedCraft.iterations());
            final Map<Pattern, TaskPlan.PatternPlan> plans = Map.of(
                    pattern,
                    new TaskPlan.PatternPlan(true, queuedCraft.iterations(), queuedCraft.ingredients())
            );
            final var plan = new TaskPlan(
                    primaryOutput.resource(),
                    outputAmount,
                    pattern,
                    plans,
                    queuedCraft.initialRequirements()
            );

            // Outputs are recorded as pending before the task is added and removed again if adding
            // throws, so the pending map matches the started tasks.
            addPendingRsOutputs(pattern, queuedCraft.iterations());
            try {
                final var task = new TaskImpl(plan, rsActor, false);
                provider.addTask(task);
                pendingRsTaskDeliveries.add(new PendingRsTaskDelivery(task, pattern, queuedCraft.iterations()));
                iterator.remove();
                setChanged();
            } catch (final RuntimeException exception) {
                removePendingRsOutputs(pattern, queuedCraft.iterations());
                queuedCraft.retryAt(ticks + RS_TASK_RETRY_TICKS);
                LOGGER.error("Failed to start a batched Refined Storage task through bridge; keeping it queued", exception);
            }
        }
    }

    /**
     * For each completed RS task, moves its remaining outputs and byproducts from RS storage into
     * AE2, queueing any amount AE2 refuses in transitToAe.
     */
    private void deliverCompletedRsTasksToAe() {
        final var grid = getMainNode().getGrid();
        final var rsStorage = getRsStorage();
        final var aeInventory = getAeInventory();
        if (grid == null || rsStorage == null || aeInventory == null || pendingRsTaskDeliveries.isEmpty()) {
            return;
        }

        // Every delivery is checked, so each one is delivered as soon as its own task completes.
        final var deliveryIterator = pendingRsTaskDeliveries.iterator();
        while (deliveryIterator.hasNext()) {
            final PendingRsTaskDelivery delivery = deliveryIterator.next();
            if (delivery.task().getState() != TaskState.COMPLETED) {
                continue;
            }

            for (final var iterator = delivery.remaining().entrySet().iterator(); iterator.hasNext();) {
                final var entry = iterator.next();
                final ResourceKey resourceKey = entry.getKey();
                final var aeKey = BridgeConversions.toAe(resourceKey);
                if (aeKey.isEmpty()) {
                    continue;
                }

                // Extraction is simulated first, and the real extract asks only for what the
                // simulation allowed.
                final long canTake = rsStorage.extract(resourceKey, entry.getValue(), Action.SIMULATE, rsActor);
                if (canTake <= 0) {
                    continue;
                }

                final long taken = rsStorage.extract(resourceKey, canTake, Action.EXECUTE, rsActor);
                if (taken <= 0) {
                    continue;
                }

                // Clamp the inserted amount and stage any leftover in transit so
                // extracted items are not lost.
                long leftover = taken - Math.min(taken, BridgeCallContext.call(
                        BridgeCallContext.Origin.RS_DELIVERING_TO_AE,
                        () -> aeInventory.insert(aeKey.get(), taken, Actionable.MODULATE, aeActionSource)));
                if (leftover > 0) {
                    enqueueTransitToAe(resourceKey, leftover);
                }

                // The remaining amount drops by everything taken from RS, including any leftover,
                // because that leftover is now held in transit.
                final long remainingAfter = entry.getValue() - taken;
                if (remainingAfter > 0) {
                    entry.setValue(remainingAfter);
                } else {
                    iterator.remove();
                }
                // Taken amounts also reduce the bridge's pending RS outputs, and the AE2 cache is
                // invalidated after each move.
                removePendingRsOutput(resourceKey, taken);
                grid.getStorageService().invalidateCache();
                setChanged();
            }

            // A delivery stays in the list until all of its remaining amounts have been moved.
            if (delivery.isEmpty()) {
                deliveryIterator.remove();
            }
        }
    }

    /**
     * Moves each running AE2 calculation forward: waits for it to finish, puts back into the queue
     * any plan that is missing, a simulation or missing items, and submits the rest with this
     * block entity as requester.
     */
    private void processPendingAeCrafts() {
        final var grid = getMainNode().getGrid();
        if (grid == null || pendingAeCrafts.isEmpty()) {
            return;
        }

        final var iterator = pendingAeCrafts.iterator();
        while (iterator.hasNext()) {
            final PendingAeCraft pendingCraft = iterator.next();
            try {
                // finishCalculation returns false while the future is still running, so the entry
                // is checked again next tick.
                if (!pendingCraft.finishCalculation()) {
                    continue;
                }

                final var plan = pendingCraft.plan();
                if (plan == null || plan.simulation() || !plan.missingItems().isEmpty()) {
                    iterator.remove();
                    queueAeCraft(
                            pendingCraft.output(),
                            pendingCraft.amount(),
                            ticks + AE_CALCULATION_RETRY_TICKS
                    );
                    LOGGER.debug("AE2 bridge crafting batch is missing resources; keeping it queued");
                    continue;
                }

                // A plan that hit a CPU-related error waits here until its retry tick without
                // being recalculated.
                if (ticks < pendingCraft.nextAttemptTick()) {
                    continue;
                }

                final var submitResult = grid.getCraftingService().submitJob(plan, this, null, false, aeActionSource);
                // A successful submit moves the job's link into requestedAeJobs, and AE2 then
                // reports its crafted items through insertCraftedItems.
                if (submitResult.successful() && submitResult.link() != null) {
                    iterator.remove();
                    requestedAeJobs.add(submitResult.link());
                    setChanged();
                    continue;
                }

                if (isRetryableSubmitError(submitResult.errorCode())) {
                    pendingCraft.retryAt(ticks + AE_CPU_RETRY_TICKS);
                    LOGGER.debug("AE2 crafting CPU unavailable; bridge job queued for retry: {}", submitResult.errorCode());
                    continue;
                }

                // Any other submit error discards the plan and queues the craft again, so it is
                // recalculated later.
                iterator.remove();
                queueAeCraft(
                        pendingCraft.output(),
                        pendingCraft.amount(),
                        ticks + AE_CALCULATION_RETRY_TICKS
                );
                LOGGER.warn("AE2 rejected a bridge crafting batch; keeping it queued: {}", submitResult.errorCode());
            } catch (final Exception exception) {
                iterator.remove();
                queueAeCraft(pendingCraft.output(), pendingCraft.amount(), ticks + AE_CALCULATION_RETRY_TICKS);
                LOGGER.error("Failed to submit AE2 crafting batch through bridge; keeping it queued", exception);
            }
        }
    }

    /**
     * Merges a craft into the queue for its output key by adding the amounts and keeping the later
     * ready tick. For example, an existing 5 ready at 110 plus 3 ready at 108 gives 8 ready at
     * 110.
     */
    private void queueAeCraft(final AEKey output, final long amount, final long readyTick) {
        queuedAeCrafts.compute(output, (key, queuedCraft) -> {
            if (queuedCraft == null) {
                return new QueuedAeCraft(amount, readyTick);
            }
            queuedCraft.add(amount, readyTick);
            return queuedCraft;
        });
    }

    /**
     * Only CPU-related errors keep the calculated plan for a later resubmit.
     */
    private static boolean isRetryableSubmitError(final CraftingSubmitErrorCode errorCode) {
        return errorCode == CraftingSubmitErrorCode.NO_CPU_FOUND
                || errorCode == CraftingSubmitErrorCode.NO_SUITABLE_CPU_FOUND
                || errorCode == CraftingSubmitErrorCode.CPU_BUSY
                || errorCode == CraftingSubmitErrorCode.CPU_OFFLINE;
    }

    /**
     * Adds two non-negative amounts, clamping at Long.MAX_VALUE instead of overflowing.
     */
    private static long saturatedAdd(final long left, final long right) {
        if (right > Long.MAX_VALUE - left) {
            return Long.MAX_VALUE;
        }
        return left + right;
    }

    /**
     * Multiplies two non-negative amounts, clamping at Long.MAX_VALUE; the zero check also keeps
     * the division from dividing by zero. For example, 4 × 3 gives 12, while Long.MAX_VALUE / 2 +
     * 1 times 2 gives Long.MAX_VALUE.
     */
    private static long saturatedMultiply(final long left, final long right) {
        if (left == 0 || right == 0) {
            return 0;
        }
        if (left > Long.MAX_VALUE / right) {
            return Long.MAX_VALUE;
        }
        return left * right;
    }

    /**
     * While the bridge is inactive, patterns synced in both directions are withdrawn; otherwise
     * both directions are rebuilt.
     */
    private void syncPatterns() {
        if (!isBridgeActive()) {
            clearSyncedPatterns();
            return;
        }

        syncAePatternsIntoRs();
        syncRsPatternsIntoAe();
    }

    /**
     * Mirrors every AE2 pattern whose outputs have RS forms into the bridge node's RS pattern
     * slots. Patterns that are themselves RS patterns wrapped for AE2 are skipped, so they are not
     * sent back to RS.
     */
    private void syncAePatternsIntoRs() {
        final var grid = getMainNode().getGrid();
        if (grid == null) {
            return;
        }

        final var nextDetails = new LinkedHashMap<Pattern, IPatternDetails>();
        final Set<AEKey> craftables = grid.getCraftingService()
                .getCraftables(key -> BridgeConversions.toRs(key).isPresent());
        // Craftables are sorted by their string form, so the pattern order and slot indexes stay
        // stable between syncs.
        final var craftableList = craftables.stream()
                .sorted(Comparator.comparing(Object::toString))
                .toList();
        for (final AEKey craftable : craftableList) {
            for (final IPatternDetails details : grid.getCraftingService().getCraftingFor(craftable)) {
                if (details instanceof RsPatternDetails) {
                    continue;
                }
                createRsPattern(details).ifPresent(pattern -> nextDetails.put(pattern, details));
            }
        }

        // Slots are rewritten only when the set of built patterns changes.
        if (nextDetails.keySet().equals(aeDetailsByRsPattern.keySet())) {
            return;
        }

        final var patterns = new ArrayList<>(nextDetails.keySet());
        // Slots from 0 up to the larger of the old and new counts are written, with null past the
        // new count. For example, going from 5 patterns to 3 sets slots 0 to 2 and clears slots 3
        // and 4.
        final int slotCount = Math.max(aeDetailsByRsPattern.size(), patterns.size());
        for (int patternIndex = 0; patternIndex < slotCount && patternIndex < RS_PATTERN_CAPACITY; patternIndex++) {
            rsNode.tryUpdatePattern(
                    patternIndex,
                    patternIndex < patterns.size() ? patterns.get(patternIndex) : null
            );
        }

        aeDetailsByRsPattern = Map.copyOf(nextDetails);
    }

    /**
     * Wraps every RS pattern that the bridge node itself does not provide as AE2 pattern details,
     * sorted by pattern id, and asks AE2 to re-read the provider's patterns only when the list
     * changed.
     */
    private void syncRsPatternsIntoAe() {
        final var network = rsNode.getNetwork();
        if (network == null) {
            return;
        }

        final var autocrafting = network.getComponent(AutocraftingNetworkComponent.class);
        final var patterns = autocrafting.getPatterns().stream()
                .filter(pattern -> autocrafting.getProviderByPattern(pattern) != rsNode)
                .sorted(Comparator.comparing(pattern -> pattern.id().toString()))
                .map(pattern -> RsPatternDetails.create(pattern, MeRefinedInterfaceMod.ME_REFINED_INTERFACE_ITEM.get()))
                .flatMap(Optional::stream)
                .map(IPatternDetails.class::cast)
                .toList();
        if (!patterns.equals(rsPatternsForAe)) {
            rsPatternsForAe = patterns;
            ICraftingProvider.requestUpdate(getMainNode());
        }
    }

    /**
     * Builds an external RS pattern from AE2 pattern details, or returns empty if any input has no
     * usable alternative, any output has no RS form, or building throws.
     */
    private Optional<Pattern> createRsPattern(final IPatternDetails details) {
        try {
            final PatternBuilder builder = PatternBuilder.pattern(PatternType.EXTERNAL);
            for (final IPatternDetails.IInput input : details.getInputs()) {
                final GenericStack[] possibleInputs = input.getPossibleInputs();
                if (possibleInputs.length == 0) {
                    return Optional.empty();
                }

                // Ingredient amount is the first alternative's amount times the input multiplier;
                // multiplyExact throws on overflow and the pattern is skipped.
                final PatternBuilder.IngredientBuilder ingredientBuilder = builder.ingredient(
                        Math.multiplyExact(possibleInputs[0].amount(), input.getMultiplier())
                );
                int compatibleAlternatives = 0;
                for (final GenericStack possibleInput : possibleInputs) {
                    final Optional<? extends ResourceKey> resource = BridgeConversions.toRs(possibleInput.what());
                    // Only alternatives with an RS form and the same amount as the first are kept.
                    // For example, alternatives [2 oak, 2 birch, 4 of a fluid] with multiplier 3
                    // give an ingredient of 6 that accepts oak or birch.
                    if (resource.isPresent() && possibleInput.amount() == possibleInputs[0].amount()) {
                        ingredientBuilder.input(resource.get());
                        compatibleAlternatives++;
                    }
                }
                if (compatibleAlternatives == 0) {
                    return Optional.empty();
                }
                ingredientBuilder.end();
            }

            for (final GenericStack output : details.getOutputs()) {
                final Optional<? extends ResourceKey> resource = BridgeConversions.toRs(output.what());
                if (resource.isEmpty()) {
                    return Optional.empty();
                }
                builder.output(resource.get(), output.amount());
            }

            // Name-based UUID from the AE2 definition's string form, so the same AE2 pattern gets
            // the same RS id on every sync.
            final UUID id = UUID.nameUUIDFromBytes(
                    ("me_refined_interface:ae:" + details.getDefinition()).getBytes(StandardCharsets.UTF_8)
            );
            return Optional.of(new Pattern(id, builder.buildLayout()));
        } catch (final RuntimeException exception) {
            LOGGER.debug("Skipping unsupported AE2 pattern {}", details.getDefinition(), exception);
            return Optional.empty();
        }
    }

    /**
     * Clears the slots filled by the last AE2-to-RS sync and empties the patterns offered to AE2,
     * asking AE2 to re-read them only if there were any.
     */
    private void clearSyncedPatterns() {
        if (!aeDetailsByRsPattern.isEmpty()) {
            final int slotCount = aeDetailsByRsPattern.size();
            for (int patternIndex = 0; patternIndex < slotCount && patternIndex < RS_PATTERN_CAPACITY; patternIndex++) {
                rsNode.tryUpdatePattern(patternIndex, null);
            }
            aeDetailsByRsPattern = Map.of();
        }

        if (!rsPatternsForAe.isEmpty()) {
            rsPatternsForAe = List.of();
            ICraftingProvider.requestUpdate(getMainNode());
        }
    }

    /**
     * True only when every resource has an AE2 form and a simulated insert into the given storage
     * accepts its full amount; an empty collection gives true.
     */
    private boolean canInsertAllIntoAe(final MEStorage storage, final Collection<ResourceAmount> resources) {
        for (final ResourceAmount resourceAmount : resources) {
            final var aeKey = BridgeConversions.toAe(resourceAmount.resource());
            if (aeKey.isEmpty()) {
                return false;
            }

            final long inserted = BridgeCallContext.call(
                    BridgeCallContext.Origin.RS_RESERVING_FOR_AE_CRAFT,
                    () -> storage.insert(aeKey.get(), resourceAmount.amount(), Actionable.SIMULATE, aeActionSource)
            );
            if (inserted != resourceAmount.amount()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Inserts in order and returns only the positive amounts actually inserted, stopping at the
     * first resource without an AE2 form or the first partial insert.
     */
    private List<ResourceAmount> insertAllIntoAe(final MEStorage storage, final Collection<ResourceAmount> resources) {
        final var inserted = new ArrayList<ResourceAmount>();
        for (final ResourceAmount resourceAmount : resources) {
            final var aeKey = BridgeConversions.toAe(resourceAmount.resource());
            if (aeKey.isEmpty()) {
                break;
            }

            final long amount = BridgeCallContext.call(
                    BridgeCallContext.Origin.RS_RESERVING_FOR_AE_CRAFT,
                    () -> storage.insert(aeKey.get(), resourceAmount.amount(), Actionable.MODULATE, aeActionSource)
            );
            if (amount > 0) {
                inserted.add(new ResourceAmount(resourceAmount.resource(), amount));
            }
            if (amount != resourceAmount.amount()) {
                // Stop at the first partial insert; the caller rolls back what was inserted.
                break;
            }
        }
        return inserted;
    }

    /**
     * Hands each staged amount back to the RS-backed storage's reservation for its AE2 key.
     */
    private void rollbackAeReservation(final Collection<ResourceAmount> resources) {
        for (final ResourceAmount resourceAmount : resources) {
            BridgeConversions.toAe(resourceAmount.resource()).ifPresent(
                    aeKey -> rsNetworkStorage.rollbackReservation(aeKey, resourceAmount.amount())
            );
        }
    }

    /**
     * True only when a simulated insert of every resource into the given RS storage accepts its
     * full amount.
     */
    private boolean canInsertAllIntoRs(final Storage storage, final Collection<ResourceAmount> resources) {
        for (final ResourceAmount resourceAmount : resources) {
            final long inserted = BridgeCallContext.call(
                    BridgeCallContext.Origin.AE_RESERVING_FOR_RS_CRAFT,
                    () -> storage.insert(resourceAmount.resource(), resourceAmount.amount(), Action.SIMULATE, rsActor)
            );
            if (inserted != resourceAmount.amount()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Inserts in order and returns only the positive amounts actually inserted, stopping after the
     * first partial insert.
     */
    private List<ResourceAmount> insertAllIntoRs(final Storage storage, final Collection<ResourceAmount> resources) {
        final var inserted = new ArrayList<ResourceAmount>();
        for (final ResourceAmount resourceAmount : resources) {
            final long amount = BridgeCallContext.call(
                    BridgeCallContext.Origin.AE_RESERVING_FOR_RS_CRAFT,
                    () -> storage.insert(resourceAmount.resource(), resourceAmount.amount(), Action.EXECUTE, rsActor)
            );
            if (amount > 0) {
                inserted.add(new ResourceAmount(resourceAmount.resource(), amount));
            }
            if (amount != resourceAmount.amount()) {
                // Stop at the first partial insert; the caller rolls back what was inserted.
                break;
            }
        }
        return inserted;
    }

    /**
     * Hands each staged amount back to the AE2-backed storage's reservation.
     */
    private void rollbackRsReservation(final Collection<ResourceAmount> resources) {
        for (final ResourceAmount resourceAmount : resources) {
            aeNetworkStorage.rollbackReservation(resourceAmount.resource(), resourceAmount.amount());
        }
    }

    /**
     * Moves up to maxAmount of a pending RS output into the AE2-bound transit. SIMULATE only
     * reports the amount. For example, with 10 iron pending and maxAmount 4, EXECUTE stages 4 and
     * leaves 6 pending.
     */
    public long stageRsOutputForAe(final ResourceKey resource, final long maxAmount, final Action action) {
        // Only outputs of RS tasks started by this bridge can be staged into the AE-bound transit.
        final long available = pendingRsOutputs.getOrDefault(resource, 0L);
        final long extracted = Math.min(maxAmount, available);
        if (action != Action.EXECUTE || extracted <= 0) {
            return extracted;
        }

        enqueueTransitToAe(resource, extracted);
        long remaining = extracted;
        // The staged amount is deducted from the open deliveries in list order, so
        // deliverCompletedRsTasksToAe does not move the same items again.
        for (final PendingRsTaskDelivery delivery : pendingRsTaskDeliveries) {
            remaining -= delivery.remove(resource, remaining);
            if (remaining == 0) {
                break;
            }
        }
        // Release the staged amount from the pending RS outputs.
        removePendingRsOutput(resource, extracted);
        setChanged();
        return extracted;
    }

    /**
     * Always reports the full amount as accepted; EXECUTE with a positive amount adds it to
     * transitToRs with saturation.
     */
    public long acceptTransitToRs(final ResourceKey resource, final long amount, final Action action) {
        // Queued amounts are inserted into RS storage by drainRecipeTransit.
        if (action == Action.EXECUTE && amount > 0) {
            transitToRs.merge(resource, amount, MeRefinedInterfaceBlockEntity::saturatedAdd);
            setChanged();
        }
        return amount;
    }

    /**
     * Non-positive amounts are ignored.
     */
    private void enqueueTransitToAe(final ResourceKey resource, final long amount) {
        if (amount > 0) {
            transitToAe.merge(resource, amount, MeRefinedInterfaceBlockEntity::saturatedAdd);
        }
    }

    /**
     * Inserts each transit entry into its target, fully or partly, keeping any remainder for a
     * later tick; entries whose key has no AE2 form stay in transitToAe.
     */
    private void drainRecipeTransit() {
        final var grid = getMainNode().getGrid();
        final var aeInventory = getAeInventory();
        final var rsStorage = getRsStorage();
        if (grid == null || aeInventory == null || rsStorage == null) {
            return;
        }

        boolean changed = false;
        for (final var iterator = transitToAe.entrySet().iterator(); iterator.hasNext();) {
            final var entry = iterator.next();
            final var aeKey = BridgeConversions.toAe(entry.getKey());
            if (aeKey.isEmpty()) {
                continue;
            }
            final long accepted = BridgeCallContext.call(
                    BridgeCallContext.Origin.RS_DELIVERING_TO_AE,
                    () -> aeInventory.insert(aeKey.get(), entry.getValue(), Actionable.MODULATE, aeActionSource));
            if (accepted <= 0) {
                continue;
            }
            final long remaining = entry.getValue() - accepted;
            if (remaining > 0) {
                entry.setValue(remaining);
            } else {
                iterator.remove();
            }
            changed = true;
        }
        for (final var iterator = transitToRs.entrySet().iterator(); iterator.hasNext();) {
            final var entry = iterator.next();
            final long accepted = BridgeCallContext.call(
                    BridgeCallContext.Origin.AE_DELIVERING_TO_RS,
                    () -> rsStorage.insert(entry.getKey(), entry.getValue(), Action.EXECUTE, rsActor));
            if (accepted <= 0) {
                continue;
            }
            final long remaining = entry.getValue() - accepted;
            if (remaining > 0) {
                entry.setValue(remaining);
            } else {
                iterator.remove();
            }
            changed = true;
        }
        // Caches are refreshed and the block is marked changed only when something actually moved.
        if (changed) {
            grid.getStorageService().invalidateCache();
            aeNetworkStorage.refresh();
            IStorageProvider.requestUpdate(getMainNode());
            setChanged();
        }
    }

    public long getPendingRsOutputAmount(final ResourceKey resource) {
        return pendingRsOutputs.getOrDefault(resource, 0L);
    }

    public long getPendingAeOutputForRsAmount(final ResourceKey resource) {
        return pendingAeOutputsForRs.getOrDefault(resource, 0L);
    }

    /**
     * Adds each output and byproduct times the iteration count to the amounts owed to RS. For
     * example, a pattern yielding 4 planks and 1 sawdust at one iteration adds 4 planks and 1
     * sawdust.
     */
    private void addPendingAeOutputsForRs(final Pattern pattern, final long iterations) {
        pattern.layout().outputs()
                .forEach(output -> pendingAeOutputsForRs.merge(
                        output.resource(),
                        saturatedMultiply(output.amount(), iterations),
                        MeRefinedInterfaceBlockEntity::saturatedAdd
                ));
        pattern.layout().byproducts()
                .forEach(output -> pendingAeOutputsForRs.merge(
                        output.resource(),
                        saturatedMultiply(output.amount(), iterations),
                        MeRefinedInterfaceBlockEntity::saturatedAdd
                ));
    }

    /**
     * Lowers the owed amount without going below zero, removing the entry when it reaches zero.
     * For example, 4 owed and 10 inserted removes the entry.
     */
    private void removePendingAeOutputForRs(final ResourceKey resource, final long amount) {
        final long pending = pendingAeOutputsForRs.getOrDefault(resource, 0L);
        if (pending <= 0 || amount <= 0) {
            return;
        }

        final long remaining = pending - Math.min(pending, amount);
        if (remaining > 0) {
            pendingAeOutputsForRs.put(resource, remaining);
        } else {
            pendingAeOutputsForRs.remove(resource);
        }
        setChanged();
    }

    /**
     * Records each output and byproduct times the iteration count as expected from a started RS
     * task.
     */
    private void addPendingRsOutputs(final Pattern pattern, final long iterations) {
        pattern.layout().outputs()
                .forEach(output -> pendingRsOutputs.merge(
                        output.resource(),
                        saturatedMultiply(output.amount(), iterations),
                        MeRefinedInterfaceBlockEntity::saturatedAdd
                ));
        pattern.layout().byproducts()
                .forEach(output -> pendingRsOutputs.merge(
                        output.resource(),
                        saturatedMultiply(output.amount(), iterations),
                        MeRefinedInterfaceBlockEntity::saturatedAdd
                ));
    }

    /**
     * Undoes addPendingRsOutputs for the same pattern and iteration count.
     */
    private void removePendingRsOutputs(final Pattern pattern, final long iterations) {
        pattern.layout().outputs()
                .forEach(output -> removePendingRsOutput(output.resource(), saturatedMultiply(output.amount(), iterations)));
        pattern.layout().byproducts()
                .forEach(output -> removePendingRsOutput(output.resource(), saturatedMultiply(output.amount(), iterations)));
    }

    /**
     * Removes the entry once the amount would reach zero or below, so the map never holds
     * non-positive values.
     */
    private void removePendingRsOutput(final ResourceKey resource, final long amount) {
        final long remaining = pendingRsOutputs.getOrDefault(resource, 0L) - amount;
        if (remaining > 0) {
            pendingRsOutputs.put(resource, remaining);
        } else {
            pendingRsOutputs.remove(resource);
        }
    }

    /**
     * Tracks one started RS task and the outputs and byproducts it still has to deliver to AE2,
     * starting from the same totals that addPendingRsOutputs recorded.
     */
    private static final class PendingRsTaskDelivery {
        private final Task task;
        private final Map<ResourceKey, Long> remaining = new LinkedHashMap<>();

        private PendingRsTaskDelivery(final Task task, final Pattern pattern, final long iterations) {
            this.task = task;
            pattern.layout().outputs()
                    .forEach(output -> remaining.merge(
                            output.resource(),
                            saturatedMultiply(output.amount(), iterations),
                            MeRefinedInterfaceBlockEntity::saturatedAdd
                    ));
            pattern.layout().byproducts()
                    .forEach(output -> remaining.merge(
                            output.resource(),
                            saturatedMultiply(output.amount(), iterations),
                            MeRefinedInterfaceBlockEntity::saturatedAdd
                    ));
        }

        private Task task() {
            return task;
        }

        private Map<ResourceKey, Long> remaining() {
            return remaining;
        }

        /**
         * Removes at most maxAmount of the resource and returns how much was removed. For example,
         * with 5 remaining and maxAmount 8 it returns 5 and drops the entry.
         */
        private long remove(final ResourceKey resource, final long maxAmount) {
            final long amount = Math.min(maxAmount, remaining.getOrDefault(resource, 0L));
            if (amount <= 0) {
                return 0;
            }

            final long next = remaining.get(resource) - amount;
            if (next > 0) {
                remaining.put(resource, next);
            } else {
                remaining.remove(resource);
            }
            return amount;
        }

        private boolean isEmpty() {
            return remaining.isEmpty();
        }
    }

    /**
     * Amount and ready tick of one queued AE2 craft.
     */
    private static final class QueuedAeCraft {
        private long amount;
        private long readyTick;

        private QueuedAeCraft(final long amount, final long readyTick) {
            this.amount = amount;
            this.readyTick = readyTick;
        }

        /**
         * Adds the amounts with saturation and keeps the later ready tick, so each addition can
         * only delay the batch.
         */
        private void add(final long amount, final long readyTick) {
            this.amount = saturatedAdd(this.amount, amount);
            this.readyTick = Math.max(this.readyTick, readyTick);
        }

        private long amount() {
            return amount;
        }

        private long readyTick() {
            return readyTick;
        }

        /**
         * Overwrites the ready tick, which may move it earlier or later.
         */
        private void retryAt(final long readyTick) {
            this.readyTick = readyTick;
        }
    }

    /**
     * Accumulates the pushes of one RS pattern: per-slot ingredients, initial requirements and one
     * iteration per push.
     */
    private static final class QueuedRsCraft {
        private final Map<Integer, Map<ResourceKey, Long>> ingredients = new LinkedHashMap<>();
        private final Map<ResourceKey, Long> initialRequirements = new LinkedHashMap<>();
        private long iterations;
        private long readyTick;

        private void add(
                final Map<Integer, Map<ResourceKey, Long>> ingredients,
                final Map<ResourceKey, Long> initialRequirements,
                final long readyTick
        ) {
            ingredients.forEach((index, input) -> {
                final var target = this.ingredients.computeIfAbsent(index, ignored -> new LinkedHashMap<>());
                input.forEach((resource, amount) -> target.merge(
                        resource,
                        amount,
                        MeRefinedInterfaceBlockEntity::saturatedAdd
                ));
            });
            initialRequirements.forEach((resource, amount) -> this.initialRequirements.merge(
                    resource,
                    amount,
                    MeRefinedInterfaceBlockEntity::saturatedAdd
            ));
            // Every push counts as exactly one iteration, whatever the pushed amounts.
            iterations = saturatedAdd(iterations, 1);
            this.readyTick = Math.max(this.readyTick, readyTick);
        }

        private Map<Integer, Map<ResourceKey, Long>> ingredients() {
            return ingredients;
        }

        /**
         * Only positive requirements are handed to the task plan.
         */
        private List<ResourceAmount> initialRequirements() {
            return initialRequirements.entrySet().stream()
                    .filter(entry -> entry.getValue() > 0)
                    .map(entry -> new ResourceAmount(entry.getKey(), entry.getValue()))
                    .toList();
        }

        private long iterations() {
            return iterations;
        }

        private long readyTick() {
            return readyTick;
        }

        private void retryAt(final long readyTick) {
            this.readyTick = readyTick;
        }
    }

    /**
     * One running or finished AE2 calculation; nextAttemptTick starts at 0, so the first submit
     * happens as soon as the plan is ready.
     */
    private static final class PendingAeCraft {
        private final AEKey output;
        private final long amount;
        private Future<ICraftingPlan> future;
        private ICraftingPlan plan;
        private long nextAttemptTick;

        private PendingAeCraft(final AEKey output, final long amount, final Future<ICraftingPlan> future) {
            this.output = output;
            this.amount = amount;
            this.future = future;
        }

        private AEKey output() {
            return output;
        }

        private long amount() {
            return amount;
        }

        /**
         * Caches the plan once the future is done and drops the future; future.get rethrows a
         * failed calculation, which processPendingAeCrafts catches.
         */
        private boolean finishCalculation() throws Exception {
            if (plan != null) {
                return true;
            }
            if (future == null || !future.isDone()) {
                return false;
            }
            plan = future.get();
            future = null;
            return true;
        }

        private ICraftingPlan plan() {
            return plan;
        }

        private long nextAttemptTick() {
            return nextAttemptTick;
        }

        private void retryAt(final long nextAttemptTick) {
            this.nextAttemptTick = nextAttemptTick;
        }

        /**
         * Interrupts a calculation that is still running; once the plan has been taken the future
         * is null and nothing happens.
         */
        private void cancelCalculation() {
            if (future != null) {
                future.cancel(true);
            }
        }
    }
}
