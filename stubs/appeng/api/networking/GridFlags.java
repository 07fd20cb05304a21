// Stand-in for AE2's GridFlags: flags a grid node is made with.
package appeng.api.networking;

public enum GridFlags {
    REQUIRE_CHANNEL
}
