// Stand-in for AE2's AmountFormat: how AEKey.formatAmount writes an amount.
package appeng.api.stacks;

public enum AmountFormat {
    /** Every digit, with thousands separators. */
    FULL,
    /** Short enough for a slot: 1.2k, 3.4M and so on from 1000 up. */
    SLOT
}
