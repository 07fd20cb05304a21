// Stand-in for AE2's ICraftingSubmitResult: a started job's link, or why none started.
package appeng.api.networking.crafting;

public interface ICraftingSubmitResult {
    boolean successful();

    /** Null unless successful. */
    ICraftingLink link();

    /** Null when successful. */
    CraftingSubmitErrorCode errorCode();
}
