// Stand-in for AE2's crafting link: a submitted job's id and state, saved and read back by id.
package appeng.me;

import appeng.api.networking.crafting.ICraftingLink;
import appeng.api.networking.crafting.ICraftingRequester;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class CraftingLink implements ICraftingLink {
    /** Links of jobs still running, so a link read back finds its job. */
    private static final Map<UUID, CraftingLink> RUNNING = new ConcurrentHashMap<>();

    private final UUID id;
    private ICraftingRequester requester;
    private boolean canceled;
    private boolean done;

    private CraftingLink(UUID id, ICraftingRequester requester, boolean canceled, boolean done) {
        this.id = id;
        this.requester = requester;
        this.canceled = canceled;
        this.done = done;
    }

    /** A new link of a job that starts running. */
    static CraftingLink start(ICraftingRequester requester) {
        var link = new CraftingLink(UUID.randomUUID(), requester, false, false);
        RUNNING.put(link.id, link);
        return link;
    }

    /**
     * The running job's link with that id, now reporting to the given requester; for a job no longer
     * running, a link with the saved state.
     */
    public static CraftingLink load(ValueInput input, ICraftingRequester requester) {
        var id = UUID.fromString(input.getStringOr("id", ""));
        var running = RUNNING.get(id);
        if (running != null) {
            running.requester = requester;
            return running;
        }
        return new CraftingLink(id, requester, input.getBooleanOr("canceled", false), input.getBooleanOr("done", false));
    }

    public UUID getId() {
        return id;
    }

    public ICraftingRequester getRequester() {
        return requester;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public boolean isDone() {
        return done;
    }

    /** The job stops and its CPU is free again. */
    @Override
    public void cancel() {
        canceled = true;
        RUNNING.remove(id);
    }

    void markDone() {
        done = true;
        RUNNING.remove(id);
    }

    @Override
    public void writeToNBT(ValueOutput output) {
        output.putString("id", id.toString());
        output.putBoolean("canceled", canceled);
        output.putBoolean("done", done);
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof CraftingLink other && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "CraftingLink[" + id + (canceled ? ", canceled" : "") + (done ? ", done" : "") + "]";
    }
}
