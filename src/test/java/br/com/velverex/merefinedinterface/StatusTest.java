/*
 * Checks the status text shown on right-click and the block's ACTIVE property as AE power and RS
 * stored energy change, including that the property is written only when its value changes.
 */
package br.com.velverex.merefinedinterface;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.refinedmods.refinedstorage.api.network.energy.EnergyNetworkComponent;

import host.StandInHost;

import org.junit.jupiter.api.Test;

class StatusTest {
    @Test
    void rightClickShowsEachSideFromTheLangFile() {
        var host = new StandInHost();
        host.place(ModLoadTest.POS, ModLoadTest.ID);
        host.tick();
        // Each side's state is joined into one line, using text from the lang file.
        assertEquals("AE2: Active | Refined Storage: Active", host.rightClick(ModLoadTest.POS).getString());

        // An unpowered AE grid and an RS network with no stored energy both read Inactive.
        host.grid().setPowered(false);
        host.network().getComponent(EnergyNetworkComponent.class).setStored(0);
        host.tick();
        assertEquals("AE2: Inactive | Refined Storage: Inactive", host.rightClick(ModLoadTest.POS).getString());

        // A host built with both boolean flags false reports Disconnected for both sides.
        var neither = new StandInHost(StandInHost.MOD_CLASS, false, false);
        neither.place(ModLoadTest.POS, ModLoadTest.ID);
        neither.tick();
        assertEquals("AE2: Disconnected | Refined Storage: Disconnected", neither.rightClick(ModLoadTest.POS).getString());
    }

    @Test
    void activePropertyFollowsBothSidesAndIsWrittenOnlyOnChange() {
        var host = new StandInHost();
        host.place(ModLoadTest.POS, ModLoadTest.ID);
        var energy = host.network().getComponent(EnergyNetworkComponent.class);
        host.tick();
        assertEquals(true, active(host));
        // Baseline block-write count once the block is active. Five further ticks with nothing
        // changed add no writes.
        int writes = host.level().getBlockWrites();
        host.tick(5);
        assertEquals(writes, host.level().getBlockWrites());

        // Draining only RS energy turns ACTIVE off, so ACTIVE needs both sides, and costs exactly
        // one write.
        energy.setStored(0);
        host.tick();
        assertEquals(false, active(host));
        assertEquals(writes + 1, host.level().getBlockWrites());
        host.tick(5);
        assertEquals(writes + 1, host.level().getBlockWrites());

        // Restoring CONTROLLER_ENERGY turns it back on with one more write.
        energy.setStored(StandInHost.CONTROLLER_ENERGY);
        host.tick();
        assertEquals(true, active(host));
        assertEquals(writes + 2, host.level().getBlockWrites());
    }

    private static boolean active(StandInHost host) {
        return host.level().getBlockState(ModLoadTest.POS).getValue(MeRefinedInterfaceBlock.ACTIVE);
    }
}
