// Stand-in for AE2's IStorageMounts: where a storage provider mounts its inventories.
package appeng.api.storage;

@FunctionalInterface
public interface IStorageMounts {
    void mount(MEStorage inventory, int priority);
}
