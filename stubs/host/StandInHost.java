// Stand-in host: does NeoForge's and the game's part for a mod (construct it, fire its events,
// place its block, tick, let a player right-click) and no more. Not part of the mod's jar.
package host;

import appeng.api.AECapabilities;
import appeng.me.Grid;

import com.refinedmods.refinedstorage.api.network.energy.EnergyNetworkComponent;
import com.refinedmods.refinedstorage.api.network.impl.NetworkImpl;
import com.refinedmods.refinedstorage.neoforge.api.RefinedStorageNeoForgeApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class StandInHost {
    public static final String MOD_CLASS = "br.com.velverex.merefinedinterface.MeRefinedInterfaceMod";
    public static final long CONTROLLER_ENERGY = 32_000;

    private final IEventBus bus = BusBuilder.builder().build();
    private final Map<ResourceKey<?>, Map<Identifier, Object>> registries = new LinkedHashMap<>();
    private final BuildCreativeModeTabContentsEvent functionalBlocks =
            new BuildCreativeModeTabContentsEvent(CreativeModeTabs.FUNCTIONAL_BLOCKS);
    private final Level level = new Level(false);
    private final Player player = new Player("Player");
    private final List<Runnable> machines = new ArrayList<>();
    private final ModContainer container;
    private final Object mod;
    private final Grid grid;
    private final NetworkImpl network;

    /**
     * Loads the @Mod class as NeoForge does, then fires its registry, setup, capability and
     * creative tab events. The level has an AE grid and an RS network unless left out.
     */
    public StandInHost(String modClassName, boolean withGrid, boolean withNetwork, String... optionalMods) {
        try {
            var modClass = Class.forName(modClassName);
            var modId = modClass.getAnnotation(Mod.class).value();
            var loaded = new ArrayList<>(List.of(modId, "minecraft", "neoforge", "ae2", "refinedstorage"));
            loaded.addAll(Arrays.asList(optionalMods));
            ModList.get().setLoaded(loaded);
            container = new ModContainer(modId);
            mod = modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(bus, container);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load mod " + modClassName, e);
        }
        for (var key : List.of(Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE)) {
            var entries = new LinkedHashMap<Identifier, Object>();
            registries.put(key, entries);
            bus.post(new RegisterEvent(key, entries));
        }
        bus.post(new FMLCommonSetupEvent()).runEnqueuedWork();
        bus.post(new FMLClientSetupEvent()).runEnqueuedWork();
        bus.post(new RegisterCapabilitiesEvent());
        bus.post(functionalBlocks);
        grid = withGrid ? new Grid() : null;
        network = withNetwork ? new NetworkImpl() : null;
        if (network != null) {
            // A network as a charged controller leaves it.
            network.getComponent(EnergyNetworkComponent.class).setStored(CONTROLLER_ENERGY);
        }
    }

    public StandInHost() {
        this(MOD_CLASS, true, true);
    }

    public Object mod() {
        return mod;
    }

    public ModContainer container() {
        return container;
    }

    public Map<Identifier, Object> registry(ResourceKey<?> key) {
        return registries.getOrDefault(key, Map.of());
    }

    public BuildCreativeModeTabContentsEvent functionalBlocksTab() {
        return functionalBlocks;
    }

    public Level level() {
        return level;
    }

    public Grid grid() {
        return grid;
    }

    public NetworkImpl network() {
        return network;
    }

    public Player player() {
        return player;
    }

    /**
     * Something else in the world that works each tick, such as a machine.
     */
    public void addMachine(Runnable machine) {
        machines.add(machine);
    }

    /**
     * Places the block with the given id and, as the game does on load, its block entity, then
     * joins it to the grid and the network through the capabilities the mod registered.
     */
    public BlockEntity place(BlockPos pos, Identifier blockId) {
        return place(pos, blockId, null);
    }

    /**
     * As above; a saved tag, when given, is loaded into the block entity before it joins, as the
     * game does when a chunk loads.
     */
    public BlockEntity place(BlockPos pos, Identifier blockId, CompoundTag saved) {
        var block = (Block) registry(Registries.BLOCK).get(blockId);
        var state = block.defaultBlockState();
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        BlockEntity blockEntity = null;
        for (var type : registry(Registries.BLOCK_ENTITY_TYPE).values()) {
            if (((BlockEntityType<?>) type).isValid(state)) {
                blockEntity = ((BlockEntityType<?>) type).create(pos, state);
                if (saved != null) {
                    blockEntity.loadWithComponents(saved);
                }
                level.setBlockEntity(blockEntity);
                blockEntity.clearRemoved();
            }
        }
        var nodeHost = level.getCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST, pos, null);
        if (grid != null && nodeHost != null && nodeHost.getGridNode(null) != null) {
            grid.addNode(nodeHost.getGridNode(null));
        }
        var containers = level.getCapability(
                RefinedStorageNeoForgeApi.INSTANCE.getNetworkNodeContainerProviderCapability(), pos, null);
        if (network != null && containers != null) {
            containers.getContainers().forEach(network::addContainer);
        }
        return blockEntity;
    }

    public void remove(BlockPos pos) {
        var blockEntity = level.getBlockEntity(pos);
        if (blockEntity != null) {
            blockEntity.setRemoved();
        }
        level.removeBlock(pos);
    }

    /**
     * One game tick: each block entity's server ticker, then the world's machines and the grid.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        for (var blockEntity : List.copyOf(level.getBlockEntities())) {
            var state = blockEntity.getBlockState();
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                var ticker = entityBlock.getTicker(level, state, (BlockEntityType) blockEntity.getType());
                if (ticker != null) {
                    ticker.tick(level, blockEntity.getBlockPos(), state, blockEntity);
                }
            }
        }
        machines.forEach(Runnable::run);
        if (grid != null) {
            grid.tick();
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    /**
     * The player right-clicks the block with an empty hand; returns the overlay message it got.
     */
    public Component rightClick(BlockPos pos) {
        level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(pos, Direction.UP));
        return player.getOverlayMessage();
    }

    /**
     * Start command: loads the mod, places its block, ticks 40 times, right-clicks it and prints
     * the overlay message. Arguments: --no-grid, --no-network, and optional mod ids to load.
     */
    public static void main(String[] args) {
        var options = List.of(args);
        var mods = options.stream().filter(arg -> !arg.startsWith("--")).toArray(String[]::new);
        var host = new StandInHost(MOD_CLASS, !options.contains("--no-grid"), !options.contains("--no-network"), mods);
        var pos = new BlockPos(0, 64, 0);
        var blockId = host.registry(Registries.BLOCK).keySet().iterator().next();
        host.place(pos, blockId);
        host.tick(40);
        System.out.println(host.rightClick(pos).getString());
    }
}
