// Stand-in for AE2's crafting service: the nodes' patterns, plain calculations and plain crafting CPUs.
package appeng.me;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGridNode;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.CraftingSubmitErrorCode;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingLink;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.crafting.ICraftingRequester;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.crafting.ICraftingSimulationRequester;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.world.level.Level;

/**
 * Keeps each grid node's patterns and queues crafting calculations for tick() to run. A
 * calculation starts from a copy of the network inventory and recurses through patterns, crafting
 * the request and taking inputs from stock first. submitJob starts a CraftingLink on a free CPU.
 * The CPU's tick extracts inputs and pushes patterns to their providers, and catchOutput routes
 * matching inserted output to the requester until the planned amount arrives.
 */
public final class CraftingService implements ICraftingService {
    private record Plan(GenericStack finalOutput, boolean simulation, KeyCounter usedItems, KeyCounter missingItems,
            Map<IPatternDetails, Long> patternTimes) implements ICraftingPlan {
    }

    private record SubmitResult(ICraftingLink link, CraftingSubmitErrorCode errorCode) implements ICraftingSubmitResult {
        @Override
        public boolean successful() {
            return link != null;
        }
    }

    private final Grid grid;
    private final Map<IGridNode, List<IPatternDetails>> patterns = new LinkedHashMap<>();
    /**
     * A grid starts with one CPU of unlimited size here, unlike AE2, where a grid has CPUs only
     * from built crafting storage.
     */
    private final List<Cpu> cpus = new ArrayList<>(List.of(new Cpu()));
    private final Map<CompletableFuture<ICraftingPlan>, Supplier<ICraftingPlan>> calculations = new LinkedHashMap<>();

    CraftingService(Grid grid) {
        this.grid = grid;
    }

    @Override
    public void refreshNodeCraftingProvider(IGridNode node) {
        patterns.remove(node);
        var provider = node.getService(ICraftingProvider.class);
        if (provider != null && node.getGrid() == grid) {
            patterns.put(node, List.copyOf(provider.getAvailablePatterns()));
        }
    }

    void removeNode(IGridNode node) {
        patterns.remove(node);
    }

    void setCpuCount(int count) {
        while (cpus.size() < count) {
            cpus.add(new Cpu());
        }
        while (cpus.size() > count) {
            cpus.removeLast();
        }
    }

    public List<? extends ICraftingCPU> getCpus() {
        return List.copyOf(cpus);
    }

    long catchOutput(AEKey what, long amount, Actionable mode) {
        long caught = 0;
        for (var cpu : List.copyOf(cpus)) {
            caught += cpu.catchOutput(what, amount - caught, mode);
        }
        return caught;
    }

    void tick() {
        var begun = new LinkedHashMap<>(calculations);
        calculations.clear();
        begun.forEach((future, plan) -> {
            if (!future.isCancelled()) {
                future.complete(plan.get());
            }
        });
        List.copyOf(cpus).forEach(Cpu::tick);
    }

    @Override
    public Set<AEKey> getCraftables(Predicate<AEKey> filter) {
        return patterns.values().stream().flatMap(List::stream)
                .map(pattern -> pattern.getPrimaryOutput().what())
                .filter(filter)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @Override
    public Collection<IPatternDetails> getCraftingFor(AEKey whatToCraft) {
        return patterns.values().stream().flatMap(List::stream)
                .filter(pattern -> pattern.getPrimaryOutput().what().equals(whatToCraft))
                .toList();
    }

    @Override
    public boolean isCraftable(AEKey whatToCraft) {
        return !getCraftingFor(whatToCraft).isEmpty();
    }

    private ICraftingProvider providerFor(IPatternDetails pattern) {
        for (var entry : patterns.entrySet()) {
            if (entry.getValue().contains(pattern)) {
                return entry.getKey().getService(ICraftingProvider.class);
            }
        }
        return null;
    }

    /**
     * Calculated from the patterns and the network inventory on the grid's next tick, as AE2 calculates off
     * the server thread; a calculation cancelled before then is dropped.
     */
    @Override
    public Future<ICraftingPlan> beginCraftingCalculation(Level level, ICraftingSimulationRequester simulationRequester,
            AEKey what, long amount, CalculationStrategy strategy) {
        var future = new CompletableFuture<ICraftingPlan>();
        calculations.put(future, () -> {
            var calculation = new Calculation();
            calculation.request(what, amount, true);
            return new Plan(new GenericStack(what, amount),
                    !calculation.missing.isEmpty(), calculation.used, calculation.missing, calculation.times);
        });
        return future;
    }

    /** The calculations begun and not yet run. */
    public Collection<CompletableFuture<ICraftingPlan>> getCalculations() {
        return List.copyOf(calculations.keySet());
    }

    @Override
    public ICraftingSubmitResult submitJob(ICraftingPlan job, ICraftingRequester requestingMachine, ICraftingCPU target,
            boolean prioritizePower, IActionSource src) {
        if (job.simulation()) {
            return new SubmitResult(null, CraftingSubmitErrorCode.INCOMPLETE_PLAN);
        }
        if (cpus.isEmpty()) {
            return new SubmitResult(null, CraftingSubmitErrorCode.NO_CPU_FOUND);
        }
        // Unlike AE2, nothing checks for CPU_TOO_SMALL or MISSING_INGREDIENT and nothing is
        // withdrawn on submit; inputs leave the network only as each pattern is pushed in
        // Cpu.tick.
        var cpu = target instanceof Cpu chosen ? chosen : cpus.stream().filter(c -> !c.isBusy()).findFirst().orElse(null);
        if (cpu == null || cpu.isBusy()) {
            return new SubmitResult(null, CraftingSubmitErrorCode.CPU_BUSY);
        }
        var link = CraftingLink.start(requestingMachine);
        cpu.start(job, link, src);
        return new SubmitResult(link, null);
    }

    /** Which patterns run how often for a request, taking what the network holds before crafting. */
    private final class Calculation {
        private final KeyCounter available = grid.getStorageService().getInventory().getAvailableStacks();
        private final KeyCounter used = new KeyCounter();
        private final KeyCounter missing = new KeyCounter();
        private final Map<IPatternDetails, Long> times = new LinkedHashMap<>();
        private final Set<IPatternDetails> inProgress = new HashSet<>();

        /** The requested output itself is always crafted; inputs come from stock first. */
        private void request(AEKey what, long amount, boolean craft) {
            if (!craft) {
                long taken = Math.min(amount, Math.max(0, available.get(what)));
                available.remove(what, taken);
                used.add(what, taken);
                amount -= taken;
                if (amount == 0) {
                    return;
                }
            }
            var pattern = getCraftingFor(what).stream().filter(p -> !inProgress.contains(p)).findFirst().orElse(null);
            if (pattern == null) {
                missing.add(what, amount);
                return;
            }
            long perRun = pattern.getOutputs().stream().filter(o -> o.what().equals(what)).mapToLong(GenericStack::amount).sum();
            long runs = Math.ceilDiv(amount, perRun);
            inProgress.add(pattern);
            for (var input : pattern.getInputs()) {
                var possible = input.getPossibleInputs();
                var choice = possible[0];
                for (var candidate : possible) {
                    if (available.get(candidate.what()) >= candidate.amount() * input.getMultiplier() * runs) {
                        choice = candidate;
                        break;
                    }
                }
                request(choice.what(), choice.amount() * input.getMultiplier() * runs, false);
            }
            inProgress.remove(pattern);
            // Inner patterns were added first, so they run first.
            times.merge(pattern, runs, Long::sum);
            pattern.getOutputs().forEach(output -> available.add(output.what(), output.amount() * runs));
            available.remove(what, amount);
        }
    }

    /** Runs one job: pushes each pattern as often as planned and hands the output, as it arrives, to the requester. */
    private final class Cpu implements ICraftingCPU {
        private final Map<IPatternDetails, Long> pushesLeft = new LinkedHashMap<>();
        private CraftingLink link;
        private IActionSource source;
        private AEKey output;
        private long outputLeft;
        private boolean pushed;

        @Override
        public boolean isBusy() {
            if (link != null && link.isCanceled()) {
                link = null;
            }
            return link != null;
        }

        private void start(ICraftingPlan plan, CraftingLink link, IActionSource source) {
            this.link = link;
            this.source = source;
            output = plan.finalOutput().what();
            outputLeft = plan.finalOutput().amount();
            pushesLeft.clear();
            pushesLeft.putAll(plan.patternTimes());
            pushed = false;
        }

        private void tick() {
            if (!isBusy()) {
                return;
            }
            var inventory = grid.getStorageService().getInventory();
            for (var entry : pushesLeft.entrySet()) {
                var provider = providerFor(entry.getKey());
                while (isBusy() && entry.getValue() > 0 && provider != null && !provider.isBusy()) {
                    var inputs = extractInputs(entry.getKey(), inventory);
                    if (inputs == null) {
                        break;
                    }
                    // A machine may hand its output back during the push.
                    pushed = true;
                    if (!provider.pushPattern(entry.getKey(), inputs)) {
                        putBack(inputs, inventory);
                        break;
                    }
                    entry.setValue(entry.getValue() - 1);
                }
            }
        }

        /**
         * Once the job has pushed, its output inserted into the network goes to the requester; what the
         * requester does not take goes on into the network. The job is done when all of it arrived.
         */
        private long catchOutput(AEKey what, long amount, Actionable mode) {
            if (!isBusy() || !pushed || !what.equals(output) || amount <= 0) {
                return 0;
            }
            long delivered = Math.min(amount, outputLeft);
            var delivering = link;
            if (mode == Actionable.MODULATE) {
                outputLeft -= delivered;
            }
            long taken = delivering.getRequester().insertCraftedItems(delivering, what, delivered, mode);
            if (mode == Actionable.MODULATE && outputLeft <= 0 && link == delivering) {
                link = null;
                delivering.markDone();
                delivering.getRequester().jobStateChange(delivering);
            }
            return taken;
        }

        /** One counter per input, or null (with nothing taken) when an input is not in the network. */
        private KeyCounter[] extractInputs(IPatternDetails pattern, MEStorage inventory) {
            var inputs = pattern.getInputs();
            var holder = new KeyCounter[inputs.length];
            for (int i = 0; i < inputs.length; i++) {
                holder[i] = new KeyCounter();
                for (var possible : inputs[i].getPossibleInputs()) {
                    long needed = possible.amount() * inputs[i].getMultiplier();
                    if (inventory.extract(possible.what(), needed, Actionable.SIMULATE, source) == needed) {
                        holder[i].add(possible.what(), inventory.extract(possible.what(), needed, Actionable.MODULATE, source));
                        break;
                    }
                }
                if (holder[i].isEmpty()) {
                    putBack(holder, inventory);
                    return null;
                }
            }
            return holder;
        }

        private void putBack(KeyCounter[] holder, MEStorage inventory) {
            for (var counter : holder) {
                if (counter != null) {
                    counter.forEach(entry -> inventory.insert(entry.getKey(), entry.getLongValue(), Actionable.MODULATE, source));
                }
            }
        }
    }
}
