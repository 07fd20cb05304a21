// Stand-in for AE2's grid node: an owner, its services, and the grid it is in.
package appeng.me;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GridNode implements IGridNode {
    private final Object owner;
    final Map<Class<?>, Object> services = new LinkedHashMap<>();
    /** Set by the grid the node joins. */
    Grid grid;

    public GridNode(Object owner) {
        this.owner = owner;
    }

    public <T> GridNode addService(Class<T> serviceClass, T service) {
        services.put(serviceClass, service);
        return this;
    }

    @Override
    public IGrid getGrid() {
        return grid;
    }

    @Override
    public Object getOwner() {
        return owner;
    }

    /** Active while in a powered grid. */
    @Override
    public boolean isActive() {
        return grid != null && grid.isPowered();
    }

    @Override
    public <T> T getService(Class<T> serviceClass) {
        return serviceClass.cast(services.get(serviceClass));
    }
}
