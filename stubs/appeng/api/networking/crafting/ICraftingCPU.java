// Stand-in for AE2's ICraftingCPU: a crafting CPU of the grid, running one job at a time.
package appeng.api.networking.crafting;

public interface ICraftingCPU {
    boolean isBusy();
}
