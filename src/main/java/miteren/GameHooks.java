/*
 * Gives patched game code one static target per hook. Each hook delegates to a MiteRenHooks method
 * that often has a different name. The exceptions are the two cache factories, which construct
 * IntCacheMap and LongCacheMap directly. No state is held here. Anything that the paired hooks
 * pushChunkKey and popChunkKey, or enterDecorator and exitDecorator, keep track of lives in
 * MiteRenHooks.
 */
package miteren;

import com.google.common.collect.ImmutableSetMultimap;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.crash.CrashReport;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.management.PlayerManager;
import net.minecraft.util.IntHashMap;
import net.minecraft.util.LongHashMap;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraft.world.biome.BiomeDecorator;
import net.minecraft.world.biome.BiomeGenBase;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunkProvider;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;

import org.apache.commons.lang3.mutable.MutableObject;
import org.apache.logging.log4j.Logger;

/**
 * Static entry points that forward to MiteRenHooks. Many accept more arguments than they pass
 * on; the extra ones are unused here.
 */
public class GameHooks
{
    /**
     * Preparing a chunk here means asking MiteRenHooks to recheck its lighting.
     */
    public static void prepareChunk(Chunk chunk)
    {
        MiteRenHooks.recheckChunkLighting(chunk);
    }


    public static UUID newSessionId()
    {
        return MiteRenHooks.newUuid();
    }


    public static boolean isChunkSettled(Chunk chunk)
    {
        return MiteRenHooks.isChunkSettled(chunk);
    }


    /**
     * All four arguments are passed on, and the boolean comes straight from
     * MiteRenHooks.updateLight.
     */
    public static boolean updateLight(World world, int x, int y, int z)
    {
        return MiteRenHooks.updateLight(world, x, y, z);
    }


    public static void verifyBlockCounts(ExtendedBlockStorage storage)
    {
        MiteRenHooks.verifyBlockCounts(storage);
    }


    /**
     * Only the call itself reaches MiteRenHooks.exitDecorator; the decorator, world, random, biome
     * and coordinates are not passed.
     */
    public static void exitDecorator(BiomeDecorator decorator, World world, Random random, BiomeGenBase biome,
            int x, int z)
    {
        MiteRenHooks.exitDecorator();
    }


    public static ImmutableSetMultimap getCachedPersistentChunks(World world)
    {
        return MiteRenHooks.getCachedPersistentChunks(world);
    }


    /**
     * The unloadedOnly flag has no effect: every call returns MiteRenHooks.getDimensionIds().
     */
    public static Integer[] collectIds(boolean unloadedOnly)
    {
        return MiteRenHooks.getDimensionIds();
    }


    /**
     * List and collection are passed in the same order, and the boolean result is returned
     * unchanged.
     */
    public static boolean removeAllFast(List list, Collection collection)
    {
        return MiteRenHooks.removeAllFast(list, collection);
    }


    /**
     * Only x and z reach MiteRenHooks.pushChunkKey; the chunk and both providers are dropped, and
     * its counterpart popChunkKey forwards no key at all.
     */
    public static void pushChunkKey(Chunk chunk, IChunkProvider sourcePrev, IChunkProvider source, int x, int z)
    {
        MiteRenHooks.pushChunkKey(x, z);
    }


    /**
     * updateEntityTick is dropped; only the world reaches MiteRenHooks.onWorldUnload.
     */
    public static void onWorldUnload(int updateEntityTick, WorldServer world)
    {
        MiteRenHooks.onWorldUnload(world);
    }


    /**
     * The coordinates go to sendTileEntityUpdate, a target with a differently named purpose than
     * this hook.
     */
    public static void notifyBlockChange(World world, int x, int y, int z)
    {
        MiteRenHooks.sendTileEntityUpdate(world, x, y, z);
    }


    public static void updateTileEntities(World world, List list)
    {
        MiteRenHooks.updateTileEntities(world, list);
    }


    /**
     * The singleColumn flag is forwarded to recheckLightGaps together with the chunk.
     */
    public static void updateChunkLight(Chunk chunk, boolean singleColumn)
    {
        MiteRenHooks.recheckLightGaps(chunk, singleColumn);
    }


    /**
     * The arguments keep their order, dx first and dz second.
     */
    public static double fastAtan2(double dx, double dz)
    {
        return MiteRenHooks.fastAtan2(dx, dz);
    }


    /**
     * Returns whatever DataOutputStream MiteRenHooks.newDataOutput builds around the given stream.
     */
    public static DataOutputStream wrapOutput(OutputStream output)
    {
        return MiteRenHooks.newDataOutput(output);
    }


    public static void logError(Logger logger, String error, Throwable ex)
    {
        MiteRenHooks.logFiltered(logger, error, ex);
    }


    public static void recalcHeightAt(Chunk chunk, int x, int y, int z)
    {
        MiteRenHooks.recalcHeightAt(chunk, x, y, z);
    }

    public static void onServerStart(MinecraftServer server)
    {
        MiteRenHooks.runTickLoop(server);
    }


    /**
     * isUnloading is dropped; only the chunk reaches MiteRenHooks.incrementChunkTicks.
     */
    public static void incrementChunkTicks(Chunk chunk, boolean isUnloading)
    {
        MiteRenHooks.incrementChunkTicks(chunk);
    }


    public static void sendBlockUpdate(PlayerManager playerManager, int x, int y, int z)
    {
        MiteRenHooks.sendBlockUpdate(playerManager, x, y, z);
    }


    /**
     * Each call returns a new LongCacheMap; its locking, one-entry cache and checking follow
     * system properties read when that class loads.
     */
    public static LongHashMap createLongCache()
    {
        return new LongCacheMap();
    }


    /**
     * Each call returns a new IntCacheMap, backed by its own IntKeyMap.
     */
    public static IntHashMap createIntCache()
    {
        return new IntCacheMap();
    }


    /**
     * Every argument is unused; only popChunkKey runs.
     */
    public static void popChunkKey(Chunk chunk, IChunkProvider source, IChunkProvider provider, int x, int z)
    {
        MiteRenHooks.popChunkKey();
    }


    /**
     * Reads the holder's value as a String, so a non-String value throws ClassCastException. It
     * then replaces that value with the stripped text and always returns true; the report is
     * unused.
     */
    public static boolean stripHookTrace(CrashReport report, MutableObject holder)
    {
        holder.setValue(MiteRenHooks.stripHookTrace((String) holder.getValue()));
        return true;
    }


    /**
     * Like exitDecorator, only the call is forwarded; the counterpart pair is matched in
     * MiteRenHooks.
     */
    public static void enterDecorator(BiomeDecorator decorator, World world, Random random, BiomeGenBase biome, int x,
            int z)
    {
        MiteRenHooks.enterDecorator();
    }
}
