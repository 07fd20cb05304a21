// Stand-in for an AE2 ME drive: a grid node that mounts one in-memory storage at priority 0.
package appeng.me.standin;

import appeng.api.storage.IStorageMounts;
import appeng.api.storage.IStorageProvider;
import appeng.me.GridNode;

public final class PlainDrive implements IStorageProvider {
    private final MemoryStorage storage = new MemoryStorage();
    private final GridNode node = new GridNode(this).addService(IStorageProvider.class, this);

    public GridNode getNode() {
        return node;
    }

    /** Put into and read the drive's contents here. */
    public MemoryStorage getStorage() {
        return storage;
    }

    @Override
    public void mountInventories(IStorageMounts mounts) {
        mounts.mount(storage, 0);
    }
}
