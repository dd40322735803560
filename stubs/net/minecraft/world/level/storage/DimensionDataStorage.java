package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/** Stand-in (stubs/) for Minecraft's DimensionDataStorage: one SavedData per name, kept in the level's data folder. */
public class DimensionDataStorage {
    private final Path dataFolder;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        @SuppressWarnings("unchecked")
        T data = (T) cache.computeIfAbsent(name, key -> {
            Path file = dataFolder.resolve(key + ".dat");
            if (!Files.exists(file)) return factory.constructor().get();
            try {
                // Passes null for the registries, which Minecraft fills with the level's lookup
                // provider.
                return factory.deserializer().apply(NbtIo.read(file).getCompound("data"), null);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        return data;
    }

    public void save() throws IOException {
        // Writes every cached entry; Minecraft writes only data marked dirty.
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            CompoundTag root = new CompoundTag();
            root.put("data", entry.getValue().save(new CompoundTag(), null));
            NbtIo.write(root, dataFolder.resolve(entry.getKey() + ".dat"));
        }
    }
}
