/*
 * Tests the storage mounts in both directions. AE sees RS storage live through the bridge, while
 * RS sees a snapshot of AE storage that first fills on the tenth tick after placement and
 * refreshes on later ticks. BridgeCallContext origins make each side refuse calls that come from
 * the other, and reservation origins record amounts without storing them. The tests show the
 * snapshot is capped per resource and kept within RS's long range. Helpers place bridges and add
 * RS disks or AE drives to the host.
 */
package br.com.velverex.merefinedinterface.bridge;

import static br.com.velverex.merefinedinterface.bridge.BridgeCallContext.Origin.AE_CALLING_RS;
import static br.com.velverex.merefinedinterface.bridge.BridgeCallContext.Origin.AE_RESERVING_FOR_RS_CRAFT;
import static br.com.velverex.merefinedinterface.bridge.BridgeCallContext.Origin.RS_CALLING_AE;
import static br.com.velverex.merefinedinterface.bridge.BridgeCallContext.Origin.RS_RESERVING_FOR_AE_CRAFT;
import static com.refinedmods.refinedstorage.api.core.Action.EXECUTE;
import static com.refinedmods.refinedstorage.api.core.Action.SIMULATE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.storage.MEStorage;
import appeng.me.standin.PlainDrive;
import appeng.me.standin.PlainTerminal;

import br.com.velverex.merefinedinterface.bridge.generic.GenericAeKey;

import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.common.support.resource.FluidResource;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;
import com.refinedmods.refinedstorage.standin.InMemoryStorage;
import com.refinedmods.refinedstorage.standin.StandInDisk;

import host.StandInHost;

import java.util.List;
import java.util.Set;
import java.util.function.LongSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;

import org.junit.jupiter.api.Test;

class StorageBridgeTest {
    private static final Identifier ID = Identifier.fromNamespaceAndPath("me_refined_interface", "me_refined_interface");
    private static final ItemResource IRON = ItemResource.ofItemStack(new ItemStack(Items.IRON_INGOT));
    private static final ItemResource GOLD = ItemResource.ofItemStack(new ItemStack(Items.GOLD_INGOT));
    private static final ItemResource DIAMOND = ItemResource.ofItemStack(new ItemStack(Items.DIAMOND));
    private static final FluidResource WATER = new FluidResource(Fluids.WATER, DataComponentPatch.EMPTY);
    private static final AEItemKey AE_IRON = AEItemKey.of(Items.IRON_INGOT);
    private static final AEItemKey AE_GOLD = AEItemKey.of(Items.GOLD_INGOT);
    private static final AEFluidKey AE_WATER = AEFluidKey.of(Fluids.WATER);
    private static final Actor ACTOR = () -> "Test";
    private static final Actionable MODULATE = Actionable.MODULATE;

    /**
     * JUnit makes a new instance per test method, so each test starts with its own host.
     */
    private final StandInHost host = new StandInHost();

    @Test
    void aeListsInsertsAndExtractsRsStorageThroughTheMount() {
        place(1);
        var disk = disk();
        disk.insert(IRON, 10, EXECUTE, ACTOR);
        disk.insert(WATER, 1000, EXECUTE, ACTOR);
        // RS disk contents show in AE with no tick in between, because AE reads them live.
        assertEquals(10, aeAmount(AE_IRON));
        assertEquals(1000, aeAmount(AE_WATER));

        // AE inserts and extracts go straight to the disk: 10 + 5 iron and 1000 − 400 water.
        assertEquals(5, ae().insert(AE_IRON, 5, MODULATE, null));
        assertEquals(400, ae().extract(AE_WATER, 400, MODULATE, null));
        assertEquals(15, disk.get(IRON));
        assertEquals(600, disk.get(WATER));
        assertEquals(600, aeAmount(AE_WATER));

        // Once an AE drive exists, AE inserts go to the drive and the disk stays at 15.
        var drive = drive().getStorage();
        assertEquals(5, ae().insert(AE_IRON, 5, MODULATE, null));
        assertEquals(5, drive.getAvailableStacks().get(AE_IRON));
        assertEquals(15, disk.get(IRON));
    }

    @Test
    void twoBridgesDoNotCountRsViewOfAeTwice() {
        place(2);
        drive().getStorage().insert(AE_IRON, 10, MODULATE, null);
        host.tick(10);
        // With two bridges, AE still counts 10, so neither bridge's RS view of AE is fed back into
        // AE.
        assertEquals(10, aeAmount(AE_IRON));
    }

    @Test
    void rsSeesInsertsAndExtractsAeStorageAfterEachRefresh() {
        place(1);
        var drive = drive().getStorage();
        drive.insert(AE_IRON, 10, MODULATE, null);
        drive.insert(AE_GOLD, 3, MODULATE, null);
        drive.insert(AE_WATER, 1000, MODULATE, null);
        // place ticks once, so after 8 more ticks, 9 in all, RS still sees nothing. The tenth tick
        // fills the view.
        host.tick(8);
        assertEquals(0, rs().get(IRON));
        host.tick();
        assertEquals(10, rs().get(IRON));
        assertEquals(1000, rs().get(WATER));

        drive.extract(AE_IRON, 6, MODULATE, null);
        drive.extract(AE_GOLD, 3, MODULATE, null);
        drive.insert(AE_WATER, 500, MODULATE, null);
        host.tick(10);
        // After a refresh, gold at 0 is gone and only iron 10 − 6 and water 1000 + 500 remain.
        assertEquals(Set.of(new ResourceAmount(IRON, 4), new ResourceAmount(WATER, 1500)), Set.copyOf(rs().getAll()));

        // RS inserts and extracts pass to AE at once, and RS's count follows without waiting for a
        // refresh.
        assertEquals(5, rs().insert(IRON, 5, EXECUTE, ACTOR));
        assertEquals(9, drive.getAvailableStacks().get(AE_IRON));
        assertEquals(7, rs().extract(IRON, 7, EXECUTE, ACTOR));
        assertEquals(2, drive.getAvailableStacks().get(AE_IRON));
        assertEquals(2, rs().get(IRON));
        assertEquals(2, aeAmount(AE_IRON));

        // Iron held both plainly and wrapped is one RS resource: RS changes count against the sum.
        drive.insert(new GenericAeKey(IRON), 5, MODULATE, null);
        host.tick(10);
        assertEquals(1, rs().insert(IRON, 1, EXECUTE, ACTOR));
        assertEquals(8, rs().get(IRON));
        assertEquals(1, rs().extract(IRON, 1, EXECUTE, ACTOR));
        assertEquals(7, rs().get(IRON));

        // A diamond on an RS disk shows in RS and, through the mount, in AE.
        disk().insert(DIAMOND, 3, EXECUTE, ACTOR);
        host.tick(10);
        assertEquals(3, rs().get(DIAMOND));
        assertEquals(3, aeAmount(AEItemKey.of(Items.DIAMOND)));
    }

    @Test
    void rsFluidSwitchesTerminalFluidFlagOnOncePerStayOnTheGrid() {
        place(1);
        var disk = disk();
        disk.insert(WATER, 1000, EXECUTE, ACTOR);
        var terminal = new PlainTerminal();
        var selection = terminal.getKeyTypeSelection();
        selection.setEnabled(AEFluidKey.TYPE, false);
        host.grid().addNode(terminal.getNode());
        host.tick(19);
        // Fluid on the RS side turns the terminal's fluid key type on within 19 ticks.
        assertTrue(selection.enabled().get(AEFluidKey.TYPE));

        // Once turned off again, more water does not re-enable it while the terminal stays on the
        // grid.
        selection.setEnabled(AEFluidKey.TYPE, false);
        disk.insert(WATER, 1000, EXECUTE, ACTOR);
        host.tick(40);
        assertFalse(selection.enabled().get(AEFluidKey.TYPE));

        // Leaving the grid and rejoining counts as a new stay, so the flag is switched on again.
        host.grid().removeNode(terminal.getNode());
        host.tick(20);
        host.grid().addNode(terminal.getNode());
        host.tick(20);
        assertTrue(selection.enabled().get(AEFluidKey.TYPE));
    }

    @Test
    void snapshotIsCappedAndLimitedToRsCapacity() {
        place(1);
        var drive = drive().getStorage();
        // Iron starts 10 below the cap, while plain and wrapped gold together reach at least the
        // cap.
        drive.insert(AE_IRON, AeNetworkStorage.MAX_EXPOSED_AMOUNT - 10, MODULATE, null);
        drive.insert(AE_GOLD, 600_000_000L, MODULATE, null);
        drive.insert(new GenericAeKey(GOLD), 500_000_000L, MODULATE, null);
        host.tick(9);
        // RS sees gold at exactly MAX_EXPOSED_AMOUNT, not at the sum.
        assertEquals(AeNetworkStorage.MAX_EXPOSED_AMOUNT, rs().get(GOLD));
        // All 100 iron are accepted and stored in AE past the cap, but RS still reports the cap
        // both at once and after a refresh.
        assertEquals(100, rs().insert(IRON, 100, EXECUTE, ACTOR));
        assertEquals(AeNetworkStorage.MAX_EXPOSED_AMOUNT + 90, drive.getAvailableStacks().get(AE_IRON));
        assertEquals(AeNetworkStorage.MAX_EXPOSED_AMOUNT, rs().get(IRON));
        host.tick(10);
        assertEquals(AeNetworkStorage.MAX_EXPOSED_AMOUNT, rs().get(IRON));

        // The disk already holds Long.MAX_VALUE − 100 water, so adding the 1000 in AE would
        // overflow. RS's total stops at Long.MAX_VALUE instead, and drops back once the AE water
        // is gone.
        disk().insert(WATER, Long.MAX_VALUE - 100, EXECUTE, ACTOR);
        drive.insert(AE_WATER, 1000, MODULATE, null);
        host.tick(20);
        assertEquals(Long.MAX_VALUE, rs().get(WATER));
        drive.extract(AE_WATER, 1000, MODULATE, null);
        host.tick(10);
        assertEquals(Long.MAX_VALUE - 100, rs().get(WATER));
    }

    @Test
    void eachSideRefusesCallsFromTheOther() {
        place(1);
        var drive = drive();
        drive.getStorage().insert(AE_GOLD, 10, MODULATE, null);
        host.tick(9);
        // Calls into RS made under AE_CALLING_RS are refused, and so are extracts under
        // AE_RESERVING_FOR_RS_CRAFT, with both stores unchanged.
        assertEquals(0, in(AE_CALLING_RS, () -> rs().insert(GOLD, 5, EXECUTE, ACTOR)));
        assertEquals(0, in(AE_CALLING_RS, () -> rs().extract(GOLD, 5, EXECUTE, ACTOR)));
        assertEquals(0, in(AE_RESERVING_FOR_RS_CRAFT, () -> rs().extract(GOLD, 5, EXECUTE, ACTOR)));
        assertEquals(10, rs().get(GOLD));
        assertEquals(10, drive.getStorage().getAvailableStacks().get(AE_GOLD));

        // Without the drive, AE holds only the mounted disk. RS_CALLING_AE calls are refused and
        // the listing is empty.
        host.grid().removeNode(drive.getNode());
        var disk = disk();
        disk.insert(IRON, 10, EXECUTE, ACTOR);
        assertEquals(0, in(RS_CALLING_AE, () -> ae().insert(AE_IRON, 5, MODULATE, null)));
        assertEquals(0, in(RS_CALLING_AE, () -> ae().extract(AE_IRON, 5, MODULATE, null)));
        assertTrue(BridgeCallContext.call(RS_CALLING_AE, () -> ae().getAvailableStacks()).isEmpty());
        assertEquals(10, disk.get(IRON));
        assertEquals(10, aeAmount(AE_IRON));
    }

    @Test
    void reservationsAreRecordedNotStoredAndConsumedFirst() {
        place(1);
        var drive = drive();
        drive.getStorage().insert(AE_GOLD, 10, MODULATE, null);
        host.tick(9);
        // A reserving insert reports 5 whether simulated or executed. Only the executed one raises
        // RS's view to 10 + 5, and AE's real store stays at 10.
        assertEquals(5, in(AE_RESERVING_FOR_RS_CRAFT, () -> rs().insert(GOLD, 5, SIMULATE, ACTOR)));
        assertEquals(10, rs().get(GOLD));
        assertEquals(5, in(AE_RESERVING_FOR_RS_CRAFT, () -> rs().insert(GOLD, 5, EXECUTE, ACTOR)));
        assertEquals(15, rs().get(GOLD));
        assertEquals(10, aeAmount(AE_GOLD));
        // Extracting 8 uses the 5 reserved first and then 3 real gold, leaving 7 on both sides.
        assertEquals(8, rs().extract(GOLD, 8, EXECUTE, ACTOR));
        assertEquals(7, aeAmount(AE_GOLD));
        assertEquals(7, rs().get(GOLD));

        host.grid().removeNode(drive.getNode());
        var disk = disk();
        disk.insert(IRON, 10, EXECUTE, ACTOR);
        // The RS_RESERVING_FOR_AE_CRAFT origin behaves the same way on the AE side: the reserved 5
        // are counted in AE but not stored on the disk, and they are consumed before real iron.
        assertEquals(5, in(RS_RESERVING_FOR_AE_CRAFT, () -> ae().insert(AE_IRON, 5, Actionable.SIMULATE, null)));
        assertEquals(10, aeAmount(AE_IRON));
        assertEquals(5, in(RS_RESERVING_FOR_AE_CRAFT, () -> ae().insert(AE_IRON, 5, MODULATE, null)));
        assertEquals(15, aeAmount(AE_IRON));
        assertEquals(10, disk.get(IRON));
        assertEquals(8, ae().extract(AE_IRON, 8, MODULATE, null));
        assertEquals(7, disk.get(IRON));
        assertEquals(7, aeAmount(AE_IRON));
    }

    /**
     * Places the bridges in a row at x = 0 to bridges − 1, then ticks once.
     */
    private void place(int bridges) {
        for (int i = 0; i < bridges; i++) {
            host.place(new BlockPos(i, 64, 0), ID);
        }
        host.tick();
    }

    /**
     * Adds a new RS disk container and returns its storage for direct inserts and reads.
     */
    private InMemoryStorage disk() {
        var disk = new StandInDisk();
        host.network().addContainer(() -> disk);
        return disk.getStorage();
    }

    private PlainDrive drive() {
        var drive = new PlainDrive();
        host.grid().addNode(drive.getNode());
        return drive;
    }

    private MEStorage ae() {
        return host.grid().getStorageService().getInventory();
    }

    private StorageNetworkComponent rs() {
        return host.network().getComponent(StorageNetworkComponent.class);
    }

    private long aeAmount(AEKey key) {
        return ae().getAvailableStacks().get(key);
    }

    /**
     * Runs a long-valued call under origin. BridgeCallContext.call takes a supplier and returns
     * its result.
     */
    private static long in(BridgeCallContext.Origin origin, LongSupplier call) {
        return BridgeCallContext.call(origin, call::getAsLong);
    }
}
