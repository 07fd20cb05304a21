// Stand-in for Refined Storage's StorageProvider: a node whose storage joins the network's storage.
package com.refinedmods.refinedstorage.api.network.storage;

import com.refinedmods.refinedstorage.api.storage.Storage;

public interface StorageProvider {
    Storage getStorage();
}
