/*
 * Tests autocrafting through the bridge block in both directions: AE2 jobs that use Refined
 * Storage patterns offered to the AE crafting service, and RS tasks that use AE patterns mirrored
 * into the bridge node's pattern list. Each test builds a StandInHost holding an AE grid and an RS
 * network, adds pattern sources and storage, places the bridge with place, then advances exact
 * numbers of ticks. The checks at those tick counts fix the five-quiet-tick batching, the 20-tick
 * CPU retry and the 100-tick recalculation. Other tests cover what block removal and save/load do
 * to requested jobs, running calculations and staged crafts.
 */
package br.com.velverex.merefinedinterface;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.networking.IGridNode;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.ICraftingLink;
import appeng.api.networking.crafting.ICraftingRequester;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.me.CraftingService;
import appeng.me.standin.PlainDrive;
import appeng.me.standin.PlainPatternProvider;
import appeng.me.standin.ProcessingPattern;

import br.com.velverex.merefinedinterface.bridge.BridgeNetworkNode;
import br.com.velverex.merefinedinterface.bridge.RsPatternDetails;

import com.google.common.collect.ImmutableSet;
import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import com.refinedmods.refinedstorage.api.autocrafting.PatternBuilder;
import com.refinedmods.refinedstorage.api.autocrafting.PatternType;
import com.refinedmods.refinedstorage.api.autocrafting.task.ExternalPatternSink;
import com.refinedmods.refinedstorage.api.autocrafting.task.TaskState;
import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;
import com.refinedmods.refinedstorage.standin.StandInAutocrafter;
import com.refinedmods.refinedstorage.standin.StandInCrafting;
import com.refinedmods.refinedstorage.standin.StandInDisk;

import host.StandInHost;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class CraftingBridgeTest {
    /**
     * AE keys and their RS counterparts for the same items, so each test can compare one item's
     * amounts on both sides.
     */
    private static final AEKey IRON = AEItemKey.of(Items.IRON_INGOT);
    private static final AEKey GOLD = AEItemKey.of(Items.GOLD_INGOT);
    private static final AEKey REDSTONE = AEItemKey.of(Items.REDSTONE);
    private static final AEKey DIAMOND = AEItemKey.of(Items.DIAMOND);
    private static final ResourceKey RS_IRON = rs(Items.IRON_INGOT);
    private static final ResourceKey RS_GOLD = rs(Items.GOLD_INGOT);

    /**
     * Holds the host, the placed block entity and its RS node, so helpers and tests reach both
     * networks through one value. rsStorage reads the RS network's combined storage, and inAe
     * reads the AE grid inventory's count for a key.
     */
    private record Bridge(StandInHost host, MeRefinedInterfaceBlockEntity entity, BridgeNetworkNode node) {
        StorageNetworkComponent rsStorage() {
            return host.network().getComponent(StorageNetworkComponent.class);
        }

        long inAe(AEKey key) {
            return host.grid().getStorageService().getInventory().getAvailableStacks().get(key);
        }
    }

    /** An AE terminal's request: leaves the crafted output in the network. */
    private static final class Requester implements ICraftingRequester {
        @Override
        public ImmutableSet<ICraftingLink> getRequestedJobs() {
            return ImmutableSet.of();
        }

        @Override
        public long insertCraftedItems(ICraftingLink link, AEKey what, long amount, Actionable mode) {
            return 0;
        }

        @Override
        public void jobStateChange(ICraftingLink link) {
        }

        @Override
        public IGridNode getActionableNode() {
            return null;
        }
    }

    /**
     * Counts every insertAll call, meaning each time RS hands a pattern's inputs to this
     * autocrafter, so tests can tell on which tick a batched task actually pushes.
     */
    private static final class CountingAutocrafter extends StandInAutocrafter {
        int pushes;

        CountingAutocrafter(Pattern... patterns) {
            super(patterns);
        }

        @Override
        public ExternalPatternSink.Result insertAll(Pattern pattern, Collection<ResourceAmount> resources, Action action) {
            // The count rises before delegating, so a refused insert is counted as well.
            pushes++;
            return super.insertAll(pattern, resources, action);
        }
    }

    /**
     * Registers the autocrafter as an RS network container and as a machine whose doWork the host
     * runs on each of its ticks.
     */
    private static CountingAutocrafter addAutocrafter(StandInHost host, Pattern... patterns) {
        var autocrafter = new CountingAutocrafter(patterns);
        host.network().addContainer(() -> autocrafter);
        host.addMachine(autocrafter::doWork);
        return autocrafter;
    }

    private static ResourceKey rs(Item item) {
        return ItemResource.ofItemStack(new ItemStack(item));
    }

    /**
     * External RS pattern that turns amount of input into one output. For example,
     * rsPattern(RS_IRON, 2, RS_GOLD) takes 2 iron for 1 gold.
     */
    private static Pattern rsPattern(ResourceKey input, long amount, ResourceKey output) {
        return PatternBuilder.pattern(PatternType.EXTERNAL).ingredient(amount).input(input).end().output(output, 1).build();
    }

    /**
     * Takes the node from the first container the block exposes. The 20 warm-up ticks mean every
     * tick count in a test is measured from a bridge that is already placed and running.
     */
    private static Bridge place(StandInHost host) {
        var entity = (MeRefinedInterfaceBlockEntity) host.place(ModLoadTest.POS, ModLoadTest.ID);
        var node = (BridgeNetworkNode) entity.getRsContainerProvider().getContainers().iterator().next().getNode();
        host.tick(20);
        return new Bridge(host, entity, node);
    }

    @Test
    void aeCraftsWithAnRsPatternAsOneBatchedRsTask() throws Exception {
        var host = new StandInHost();
        var pattern = rsPattern(RS_IRON, 2, RS_GOLD);
        var autocrafter = addAutocrafter(host, pattern);
        var disk = new StandInDisk();
        host.network().addContainer(() -> disk);
        var drive = new PlainDrive();
        drive.getStorage().insert(IRON, 6, Actionable.MODULATE, null);
        host.grid().addNode(drive.getNode());
        var bridge = place(host);

        var crafting = host.grid().getCraftingService();
        // AE's crafting service offers exactly the one RS pattern for gold, wrapped as
        // RsPatternDetails.
        assertEquals(List.of(pattern), crafting.getCraftingFor(GOLD).stream().map(d -> ((RsPatternDetails) d).pattern()).toList());

        IActionSource source = Optional::empty;
        // Asks for 3 gold at 2 iron each, which needs the 6 iron put into the drive. The grid tick
        // runs the calculation before the plan is read.
        var calculation = crafting.beginCraftingCalculation(host.level(), () -> source, GOLD, 3, CalculationStrategy.REPORT_MISSING_ITEMS);
        host.grid().tick();
        var plan = calculation.get();
        var link = crafting.submitJob(plan, new Requester(), null, false, source).link();
        // RS storage may already count iron, so the next check is made relative to this reading.
        long seenByRs = bridge.rsStorage().get(RS_IRON);
        // A single tick moves all 6 iron out of the AE drive and stages it on the RS side.
        host.tick();
        assertEquals(0, drive.getStorage().getAvailableStacks().get(IRON));
        assertEquals(seenByRs + 6, bridge.rsStorage().get(RS_IRON));
        // No pushes yet: the first 4 ticks are not yet five quiet ticks. On the next tick the
        // batch becomes a single RS task for all three crafts.
        host.tick(4);
        assertEquals(0, autocrafter.pushes);
        host.tick();
        assertEquals(1, autocrafter.getTasks().size());
        // The one task then pushes three times, once per gold, and the 3 gold land in the AE
        // drive, completing the link.
        host.tick(14);
        assertEquals(3, autocrafter.pushes);
        assertEquals(3, drive.getStorage().getAvailableStacks().get(GOLD));
        assertTrue(link.isDone());
        // Afterwards no staged iron remains in RS, and the node lists nothing because AE holds no
        // AE patterns to mirror.
        assertEquals(0, bridge.rsStorage().get(RS_IRON));
        assertTrue(bridge.node().getPatterns().isEmpty());
        assertEquals(0, disk.getStorage().get(RS_GOLD));
        // Gold a player adds to the disk after the job is left where it is, so finished jobs do
        // not keep drawing output into AE.
        disk.getStorage().insert(RS_GOLD, 2, Action.EXECUTE, () -> "player");
        host.tick(20);
        assertEquals(2, disk.getStorage().get(RS_GOLD));
    }

    /**
     * Builds a host with cpus AE crafting CPUs, the given AE pattern provider and drive, and an RS
     * disk, then places the bridge. With 0 CPUs a plan can be calculated but not started.
     */
    private static Bridge aeMakesGold(int cpus, PlainPatternProvider provider, PlainDrive drive, StandInDisk disk) {
        var host = new StandInHost();
        host.grid().setCraftingCpuCount(cpus);
        host.grid().addNode(provider.getNode());
        host.grid().addNode(drive.getNode());
        host.network().addContainer(() -> disk);
        return place(host);
    }

    /**
     * AE processing pattern that turns amount of input into one output.
     */
    private static ProcessingPattern aePattern(AEKey input, long amount, AEKey output) {
        return new ProcessingPattern(List.of(new GenericStack(input, amount)), List.of(new GenericStack(output, 1)));
    }

    @Test
    void rsCraftsWithAnAePatternAsOneAeJob() {
        var aePattern = aePattern(IRON, 2, GOLD);
        var drive = new PlainDrive();
        var disk = new StandInDisk();
        disk.getStorage().insert(RS_IRON, 6, Action.EXECUTE, () -> "test");
        var bridge = aeMakesGold(1, new PlainPatternProvider(aePattern), drive, disk);
        var host = bridge.host();

        // The AE pattern appears in RS as a mirrored pattern whose first output is RS gold.
        var mirrored = bridge.node().getPatterns().stream().map(p -> p.layout().outputs().getFirst().resource());
        assertEquals(List.of(RS_GOLD), mirrored.toList());
        // AE still lists only its own pattern, so the mirrored copy is not offered back to AE.
        assertEquals(List.of(aePattern), List.copyOf(host.grid().getCraftingService().getCraftingFor(GOLD)));

        // Within 3 ticks the 6 iron for 3 crafts leave the disk for AE, and the entity records 3
        // gold still owed to RS.
        var task = StandInCrafting.request(host.network(), RS_GOLD, 3, () -> "player");
        host.tick(3);
        assertEquals(0, disk.getStorage().get(RS_IRON));
        assertEquals(6, bridge.inAe(IRON));
        assertEquals(3, bridge.entity().getPendingAeOutputForRsAmount(RS_GOLD));
        // Five more ticks pass with no gold, then the next tick delivers all 3 to the disk and
        // completes the task.
        host.tick(5);
        assertEquals(0, disk.getStorage().get(RS_GOLD));
        host.tick();
        assertEquals(3, disk.getStorage().get(RS_GOLD));
        assertEquals(TaskState.COMPLETED, task.getState());
        // No gold stays in the AE drive and no iron stays in AE, and nothing is left pending.
        assertEquals(0, drive.getStorage().getAvailableStacks().get(GOLD));
        assertEquals(0, bridge.inAe(IRON));
        assertEquals(0, bridge.entity().getPendingAeOutputForRsAmount(RS_GOLD));
    }

    /**
     * Finds the mirrored pattern whose first output is output and calls insertAll on the node, as
     * RS autocrafting would, with that pattern's first ingredient at its amount. Only the first
     * ingredient is sent, so it suits single-input patterns. orElseThrow fails the test if no such
     * pattern is mirrored.
     */
    private static ExternalPatternSink.Result pushFromRs(Bridge bridge, ResourceKey output) {
        var pattern = bridge.node().getPatterns().stream()
                .filter(p -> p.layout().outputs().getFirst().resource().equals(output)).findFirst().orElseThrow();
        var input = pattern.layout().ingredients().getFirst();
        return bridge.node().insertAll(pattern, List.of(new ResourceAmount(input.inputs().getFirst(), input.amount())), Action.EXECUTE);
    }

    /** The AE pattern leaves before the plan is submitted, so the job runs without finishing. */
    private static Bridge withRunningAeJob() {
        // With 0 CPUs the 5 ticks after the push produce a plan that cannot start. The provider is
        // removed before a CPU is added, so the plan the bridge keeps starts after 20 ticks but
        // cannot finish.
        var provider = new PlainPatternProvider(aePattern(IRON, 2, GOLD));
        var bridge = aeMakesGold(0, provider, new PlainDrive(), new StandInDisk());
        pushFromRs(bridge, RS_GOLD);
        bridge.host().tick(5);
        bridge.host().grid().removeNode(provider.getNode());
        bridge.host().grid().setCraftingCpuCount(1);
        bridge.host().tick(20);
        return bridge;
    }

    @Test
    void removingTheBlockCancelsTheAeJobsItRequestedAndItsRunningCalculation() {
        var bridge = withRunningAeJob();
        var link = bridge.entity().getRequestedJobs().iterator().next();
        // The job's link and the busy CPU are captured so they can be checked after removal.
        var cpu = ((CraftingService) bridge.host().grid().getCraftingService()).getCpus().getFirst();
        assertTrue(cpu.isBusy());

        // Removing the block cancels the link it requested and frees the CPU.
        bridge.host().remove(ModLoadTest.POS);
        assertTrue(link.isCanceled());
        assertFalse(cpu.isBusy());

        var calculating = aeMakesGold(1, new PlainPatternProvider(aePattern(IRON, 2, GOLD)), new PlainDrive(), new StandInDisk());
        pushFromRs(calculating, RS_GOLD);
        // Four ticks is one short of the five quiet ticks. A single direct serverTick without
        // ticking the grid then leaves the calculation listed, so removal can be checked against
        // it.
        calculating.host().tick(4);
        var entity = calculating.entity();
        MeRefinedInterfaceBlockEntity.serverTick(entity.getLevel(), ModLoadTest.POS, entity.getBlockState(), entity);
        var calculation = ((CraftingService) calculating.host().grid().getCraftingService()).getCalculations().iterator().next();
        calculating.host().remove(ModLoadTest.POS);
        assertTrue(calculation.isCancelled());
    }

    @Test
    void saveAndLoadKeepTheSinkIdTheRequestedLinksAndStagedQueuedCrafts() {
        var bridge = withRunningAeJob();
        var link = bridge.entity().getRequestedJobs().iterator().next();

        // Loads the saved tag into a fresh entity that was never placed. The node id used as the
        // sink id, and the requested link, come back equal.
        var tag = bridge.entity().saveWithoutMetadata();
        var loaded = new MeRefinedInterfaceBlockEntity(ModLoadTest.POS, bridge.entity().getBlockState());
        var loadedNode = (BridgeNetworkNode) loaded.getRsContainerProvider().getContainers().iterator().next().getNode();
        loaded.loadWithComponents(tag);
        assertEquals(bridge.node().getId(), loadedNode.getId());
        assertEquals(ImmutableSet.of(link), loaded.getRequestedJobs());

        // A craft RS pushed, saved with its inputs staged before AE calculated it, still runs.
        var disk = new StandInDisk();
        var staged = aeMakesGold(1, new PlainPatternProvider(aePattern(IRON, 2, GOLD)), new PlainDrive(), disk);
        // Saving right after the push keeps the iron staged before any calculation. Re-placing the
        // block from that save still produces 1 gold on the disk within 10 ticks.
        pushFromRs(staged, RS_GOLD);
        var saved = staged.entity().saveWithoutMetadata();
        staged.host().remove(ModLoadTest.POS);
        staged.host().place(ModLoadTest.POS, ModLoadTest.ID, saved);
        staged.host().tick(10);
        assertEquals(1, disk.getStorage().get(RS_GOLD));
    }

    @Test
    void rsSideBatchesPushesPerPatternUntilFiveQuietTicks() {
        var host = new StandInHost();
        var gold = rsPattern(RS_IRON, 2, RS_GOLD);
        var diamond = rsPattern(rs(Items.REDSTONE), 1, rs(Items.DIAMOND));
        var autocrafter = addAutocrafter(host, gold, diamond);
        var drive = new PlainDrive();
        host.grid().addNode(drive.getNode());
        var bridge = place(host);
        var crafting = host.grid().getCraftingService();
        var goldDetails = crafting.getCraftingFor(GOLD).iterator().next();
        var diamondDetails = crafting.getCraftingFor(DIAMOND).iterator().next();

        // One input slot holding the 2 iron the gold pattern takes per craft.
        var twoIron = new KeyCounter[] {slot(IRON, 2)};
        assertTrue(bridge.entity().pushPattern(goldDetails, twoIron));
        // The second gold push comes 3 ticks later, inside the quiet window, so it joins the same
        // batch. The diamond push starts its own batch.
        host.tick(3);
        assertTrue(bridge.entity().pushPattern(goldDetails, twoIron));
        assertTrue(bridge.entity().pushPattern(diamondDetails, new KeyCounter[] {slot(REDSTONE, 1)}));
        // Four ticks after the last push nothing has run. The next tick creates 2 tasks, one per
        // pattern, not one per push.
        host.tick(4);
        assertEquals(0, autocrafter.pushes);
        host.tick();
        assertEquals(2, autocrafter.getTasks().size());
        // The tasks make three pushes, two gold crafts and one diamond, and the output reaches the
        // AE drive.
        host.tick(10);
        assertEquals(3, autocrafter.pushes);
        assertEquals(2, drive.getStorage().getAvailableStacks().get(GOLD));
        assertEquals(1, drive.getStorage().getAvailableStacks().get(DIAMOND));
    }

    /**
     * One KeyCounter stands for one input slot in pushPattern's argument array.
     */
    private static KeyCounter slot(AEKey key, long amount) {
        var counter = new KeyCounter();
        counter.add(key, amount);
        return counter;
    }

    @Test
    void aPushThatCanOnlyBePartlyStagedIsRefusedAndLeavesNothingStaged() {
        var host = new StandInHost();
        var redstone = rs(Items.REDSTONE);
        var pattern = PatternBuilder.pattern(PatternType.EXTERNAL).ingredient(1).input(RS_IRON).end()
                .ingredient(1).input(redstone).end().output(RS_GOLD, 1).build();
        var autocrafter = addAutocrafter(host, pattern);
        var disk = new StandInDisk();
        // The disk already holds Long.MAX_VALUE redstone, so the redstone half of a push cannot be
        // staged while the iron half could be.
        disk.getStorage().insert(redstone, Long.MAX_VALUE, Action.EXECUTE, () -> "test");
        host.network().addContainer(() -> disk);
        var bridge = place(host);
        var details = host.grid().getCraftingService().getCraftingFor(GOLD).iterator().next();

        // The push is refused. No iron is left in RS storage, and no craft runs later.
        assertFalse(bridge.entity().pushPattern(details, new KeyCounter[] {slot(IRON, 1), slot(REDSTONE, 1)}));
        assertEquals(0, bridge.rsStorage().get(RS_IRON));
        host.tick(10);
        assertEquals(0, autocrafter.pushes);
    }

    @Test
    void aeSideBatchesPushesPerOutputUntilFiveQuietTicks() {
        var disk = new StandInDisk();
        var provider = new PlainPatternProvider(aePattern(IRON, 2, GOLD), aePattern(REDSTONE, 1, DIAMOND));
        var bridge = aeMakesGold(2, provider, new PlainDrive(), disk);
        // The first push returns ACCEPTED. Each gold push is one craft of 2 iron.
        assertEquals(ExternalPatternSink.Result.ACCEPTED, pushFromRs(bridge, RS_GOLD));
        bridge.host().tick(3);
        // Like the RS side: the second gold push 3 ticks later joins the first. The diamond gets a
        // separate batch keyed by its output.
        pushFromRs(bridge, RS_GOLD);
        pushFromRs(bridge, rs(Items.DIAMOND));
        // Nothing reaches the disk for 5 ticks after the last push. On the next tick both gold and
        // the diamond arrive together.
        bridge.host().tick(5);
        assertEquals(0, disk.getStorage().get(RS_GOLD));
        bridge.host().tick();
        assertEquals(2, disk.getStorage().get(RS_GOLD));
        assertEquals(1, disk.getStorage().get(rs(Items.DIAMOND)));
    }

    @Test
    void cpuShortageRetriesThePlanIn20TicksOtherFailuresRecalculateIn100() {
        var provider = new PlainPatternProvider(aePattern(IRON, 2, GOLD));
        var bridge = aeMakesGold(0, provider, new PlainDrive(), new StandInDisk());
        var host = bridge.host();
        pushFromRs(bridge, RS_GOLD);
        // With 0 CPUs, 6 ticks after the push the plan exists but could not start.
        host.tick(6);
        // Only the kept plan can run: a recalculation finds no pattern.
        host.grid().removeNode(provider.getNode());
        host.grid().setCraftingCpuCount(1);
        // The job is submitted on the 20th tick after the CPU appears, not before.
        host.tick(19);
        assertTrue(bridge.entity().getRequestedJobs().isEmpty());
        host.tick();
        assertEquals(1, bridge.entity().getRequestedJobs().size());

        var drive = new PlainDrive();
        var disk = new StandInDisk();
        bridge = aeMakesGold(1, new PlainPatternProvider(aePattern(IRON, 2, GOLD)), drive, disk);
        host = bridge.host();
        pushFromRs(bridge, RS_GOLD);
        var inventory = host.grid().getStorageService().getInventory();
        // Using the bridge's own action source, this takes out the 2 iron staged in AE, so the
        // first calculation lacks its input and fails.
        assertEquals(2, inventory.extract(IRON, 2, Actionable.MODULATE, bridge.entity().getAeActionSource()));
        host.tick(5);
        // The iron is back in AE, but no gold arrives for 106 ticks after the push. It appears on
        // the 107th, after the later recalculation.
        drive.getStorage().insert(IRON, 2, Actionable.MODULATE, null);
        host.tick(101);
        assertEquals(0, disk.getStorage().get(RS_GOLD));
        host.tick();
        assertEquals(1, disk.getStorage().get(RS_GOLD));
    }

    @Test
    void mirroredSlotsFollowTheAePatternsAndAreClearedWhenTheSetShrinks() {
        var diamond = aePattern(REDSTONE, 1, DIAMOND);
        var provider = new PlainPatternProvider(diamond, aePattern(IRON, 2, GOLD));
        var bridge = aeMakesGold(1, provider, new PlainDrive(), new StandInDisk());
        var host = bridge.host();
        // Mirrored patterns are copied in the node's order so later checks can compare slots.
        var before = List.copyOf(bridge.node().getPatterns());
        assertEquals(2, before.size());

        // When the provider shrinks to just the diamond pattern, the node keeps that same first
        // mirrored pattern and drops the gold one.
        provider.setPatterns(diamond);
        host.tick(20);
        assertEquals(List.of(before.getFirst()), List.copyOf(bridge.node().getPatterns()));

        // An unpowered AE grid clears every mirrored pattern.
        host.grid().setPowered(false);
        host.tick(20);
        assertTrue(bridge.node().getPatterns().isEmpty());
    }
}
