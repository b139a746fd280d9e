/*
 * Static hooks that patched game code and event handlers call into, with most shared state held in
 * static fields set up by the static initializer at the end. The lighting helpers wrap a chunk in
 * a ChunkCache and push sky light across height ranges. The tick-entity, block-count and
 * chunk-lookup helpers work on world and chunk internals, partly through reflection. checkVersion
 * fills a Handshake over UDP, and warnTestBuild, logVersionResult and the overlay later read it. A
 * small bracket-tag parser turns text into chat components. Some calls must come in pairs:
 * pushChunkKey with popChunkKey, acquireLightBuffer with releaseBuffer, and enterDecorator with
 * exitDecorator.
 */
package miteren;

import com.google.common.collect.ImmutableSetMultimap;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.MetadataCollection;
import cpw.mods.fml.common.ModMetadata;
import cpw.mods.fml.common.eventhandler.EventBus;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.registry.GameData;
import cpw.mods.fml.common.versioning.DefaultArtifactVersion;
import cpw.mods.fml.common.versioning.InvalidVersionSpecificationException;
import cpw.mods.fml.common.versioning.VersionRange;
import cpw.mods.fml.relauncher.Side;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.PortUnreachableException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.block.Block;
import net.minecraft.block.BlockRedstoneTorch;
import net.minecraft.client.Minecraft;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.event.ClickEvent;
import net.minecraft.init.Blocks;
import net.minecraft.launchwrapper.LaunchClassLoader;
import net.minecraft.network.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.management.PlayerManager;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.IChatComponent;
import net.minecraft.util.LongHashMap;
import net.minecraft.world.ChunkCoordIntPair;
import net.minecraft.world.EnumSkyBlock;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.EmptyChunk;
import net.minecraft.world.chunk.IChunkProvider;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;
import net.minecraft.world.gen.ChunkProviderServer;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;

import org.apache.logging.log4j.Logger;

/**
 * Methods used to hook into other parts of the game.
 */
public final class MiteRenHooks
{
  public static boolean worldRendererInfo = false;
  public static boolean wireframe = false;
  public static boolean advancedCulling = false;
  public static MiteRenMod modContainer;

  /**
   * When CoreTransformer reports the matching plugin loaded, verifyBlockCounts reads 16-bit ids
   * through readBlockIds instead of the byte arrays.
   */
  public static final boolean notEnoughIds = CoreTransformer.isModLoaded(CoreModPlugin.NotEnoughIds);
  static final boolean shadersModLoaded = CoreTransformer.isModLoaded(CoreModPlugin.ShadersMod);

  /**
   * Set from GameData's MAX_BLOCK_ID plus one, or 4096 if that read fails. It is declared above
   * the static block, so it already holds its value when the block sizes and fills blockFlagTable.
   */
  public static final int maxBlockId = findMaxBlockId();
  /**
   * Assigned once in the static block. It stays null unless the looked-up method is public, static
   * and returns int.
   */
  public static final Method dynamicLightValueMethod;

  /**
   * A single cached copy of the enum values, indexed by the response type byte in checkVersion.
   */
  public static final UpdateType[] updateTypes = UpdateType.values();

  public static Logger log;
  
  /**
   * A stack of packed chunk keys. Only indexes below pushDepth are live. Entries at or above it
   * are left over from earlier pushes and are never read.
   */
  private long[] pendingChunkKeys = new long[8];
  private int pushDepth;

  /**
   * Static and never reset by this class, so the client-side join warning is sent at most once per
   * run.
   */
  private static boolean joinMessageSent = false;

  /**
   * skippedNanos and skippedTicks build up between lag warnings. Both are reset when runTickLoop
   * logs one. lastLagWarning is on the System.nanoTime scale.
   */
  private static long skippedNanos;
  private static int skippedTicks;
  private static long lastLagWarning;

  /**
   * These are two reusable light buffers. Each one's AtomicBoolean is claimed with compareAndSet,
   * so each buffer has only one holder until releaseBuffer is called with that same array.
   */
  private static int[] sharedBuffer = new int[32768];
  private static AtomicBoolean sharedBufferTaken = new AtomicBoolean(false);
  private static int[] primaryBuffer = new int[32768];
  private static AtomicBoolean primaryBufferTaken = new AtomicBoolean(false);

  /**
   * Holds 32 packed RGB values. The first 16 are the text colors and the last 16 are the same
   * colors at a quarter of the brightness.
   */
  private static int[] chatColors = buildColorTable();

  /**
   * When true, getChunkIfLoaded reads the server provider's chunk map field directly instead of
   * calling its methods.
   */
  private static boolean chunkMapPublic;

  /**
   * A ThreadLocal whose per-thread value getInstance casts to MiteRenHooks. This is what makes the
   * chunk key stack per thread.
   */
  private static ThreadLocal instances;
  /**
   * Read from a system property, defaulting to 1. Zero or less turns off both the tick counting
   * and the settle wait.
   */
  private static int chunkSettleTime;
  /**
   * Holds one byte per block id. Bit 0 marks a real non-air block and bit 1 marks a block for
   * which func_149653_t returns true.
   */
  private static byte[] blockFlagTable;
  private static Random random = new Random();
  private static Field newTileEntitiesField;
  /**
   * DimensionManager's own map, read by reflection. onWorldUnload removes worlds from it directly.
   */
  private static ConcurrentMap weakWorldMap;
  /**
   * stackFilterPattern, hookClassPrefix and hookMethodName are built together at the end of the
   * static block and used to trim hook frames from traces.
   */
  private static Pattern stackFilterPattern;
  private static String hookClassPrefix;
  private static String hookMethodName;
  /**
   * Compared with the current thread in pushChunkKey and sendBlockUpdate, which only log a warning
   * on a mismatch.
   */
  public static Thread serverThread;
  private static boolean decorating;
  /**
   * The lag warning interval in nanoseconds. A negative value turns off skip accounting and
   * warnings. Zero logs on every skip.
   */
  private static long lagWarningNanos;
  /**
   * A LIFO queue of Throwables, one for each enterDecorator call still open. Each one records the
   * stack where decoration began.
   */
  private static Queue decorationStack = Collections.asLifoQueue(new ArrayDeque());

  /**
   * Must be set before the overlay, join or login hooks run, since all of them dereference it
   * without a null check.
   */
  public static Handshake versionStatus;
  public static WorldHolder worldHolder;

  private static void sendChat(EntityPlayer player, String text)
  {
    player.func_146105_b(new ChatComponentText(text));
  }

  private static String getUrl(FormatTag tag)
  {
    // This is only checked when assertions are enabled. buildComponent calls this method only for
    // tags named url in any letter case.
    assert tag.name.toLowerCase(Locale.ENGLISH).equals("url");
    String value = tag.param != null ? tag.param : tag.text;
    if (value == null && tag.children != null && !tag.children.isEmpty())
    {
      FormatTag content = (FormatTag)tag.children.iterator().next();
      if (content.text != null)
        value = content.text;
    }
    try
    {
      // A null scheme means the string parsed as a relative reference, such as a bare host and
      // path.
      if ((value != null) && (new URI(value).getScheme() == null))
        value = "http://" + value;
    }
    catch (URISyntaxException e)
    {
      e.printStackTrace();
      value = null;
    }
    return value;
  }

  public static void onEntityJoin(EntityJoinWorldEvent event)
  {
    // Runs only where field_72995_K is set and only for player entities. The flag is set before
    // sending, so later joins in any world skip the warning.
    if ((event.world.field_72995_K) && (!joinMessageSent) && ((event.entity instanceof EntityPlayer)))
    {
      joinMessageSent = true;
      warnTestBuild((EntityPlayer)event.entity, false);
    }
  }

  public static void logVersionResult(Handshake shake)
  {
    if (shake.status == VersionStatus.LATEST)
      log.info("You are using the latest suitable version.");
    else if (shake.status == VersionStatus.OUTDATED)
      log.warn("Your MiteRen version is outdated.");
    else {
      // Statuses other than LATEST and OUTDATED are logged as an error number, which is the status
      // value minus one.
      log.warn("The version check failed, error {}.", new Object[] { Integer.valueOf(shake.status - 1) });
    }
    if (shake.textLines != null)
      for (IChatComponent messageComponent : (List<IChatComponent>)shake.textLines)
        log.info(messageComponent.func_150260_c());
  }

  /**
   * Sets verified to false and status to PENDING, sends one request, and follows any chain of
   * further requests the server asks for. A normal finish, including each mapped exception, sets
   * verified to true only after status is final. Readers such as warnTestBuild check verified
   * before they use textLines.
   */
  public static void checkVersion(Handshake shake)
  {
    shake.verified = false;
    shake.status = VersionStatus.PENDING;
    Set flags = EnumSet.noneOf(VersionFlag.class);
    flags.add(VersionFlag.TestVersion);
    if (FMLCommonHandler.instance().getSide() == Side.SERVER)
      flags.add(VersionFlag.DedicatedServer);
    String osName = System.getProperty("os.name");
    String osVersion = System.getProperty("os.version");
    String osArch = System.getProperty("os.arch");
    String javaVersion = System.getProperty("java.version");
    File modFile = Errors.getModFile();
    // A 32-byte buffer. It is passed to Errors.digestFile only when the mod file exists and is not
    // a directory. Otherwise it goes into the request as allocated.
    byte[] fileDigest = new byte[32];
    VersionRequest request = new VersionRequest("1.22", flags, "1.7.10", (modFile != null) && (!modFile.isDirectory()) ? Errors.digestFile(modFile, fileDigest) : fileDigest,
      osName, osVersion, osArch, javaVersion, Handshake.infoStrings[0], Handshake.infoStrings[1], Handshake.infoStrings[2]);
    DatagramSocket socket = null;
    try
    {
      socket = new DatagramSocket();
      // Every receive waits at most 10 seconds. A second timeout in one round escapes to the outer
      // catch and becomes TIMEOUT.
      socket.setSoTimeout(10000);
      // The host and port can be overridden with the miteren.versionCheck.host and
      // miteren.versionCheck.port system properties.
      socket.connect(InetAddress.getByName(System.getProperty("miteren.versionCheck.host", "updatecheck.example")), Integer.getInteger("miteren.versionCheck.port", 59284));
      byte[] requestData = Handshake.encodeRequest(request, 0);
      DatagramPacket requestPacket = new DatagramPacket(requestData, requestData.length);
      byte[] responseData = new byte[2048];
      DatagramPacket responsePacket = new DatagramPacket(responseData, 2048);
      // Counts follow-up exchanges. At most three send and receive rounds run before the loop
      // ends.
      int round = 0;
      while (round < 3)
      {
        try
        {
          socket.send(requestPacket);
          socket.receive(responsePacket);
        }
        catch (SocketTimeoutException e)
        {
          // a single resend before the timeout counts as a failure
          socket.send(requestPacket);
          socket.receive(responsePacket);
        }
        DataInputStream input = new DataInputStream(new ByteArrayInputStream(responsePacket.getData(), responsePacket.getOffset(), responsePacket.getLength()));
        // Five bytes is the minimum: four for the header int and one for the response type read
        // next.
        if ((input.available() < 5) || (input.readInt() != -927401428))
        {
          shake.status = VersionStatus.INVALID_RESPONSE;
          // This return skips the line that sets verified, so verified stays false for a reply
          // with a bad header. The finally block still closes the socket.
          return;
        }
        int type = input.read();
        // Type bytes outside the UpdateType range, including -1 at end of stream, are treated as
        // an invalid response.
        if ((type >= 0) && (type < updateTypes.length))
        {
          VersionResponse result = shake.readResponse(socket, input, updateTypes[type], responsePacket, request);
          // A nonzero nextRequest makes this round send a request re-encoded with that value and
          // loop. If all three rounds do this, status is still PENDING when the loop ends.
          if (result.nextRequest != 0)
          {
            requestPacket.setData(Handshake.encodeRequest(request, result.nextRequest));
            round++;
            continue;
          }
          shake.status = result.status;
        }
        else
        {
          shake.status = VersionStatus.INVALID_RESPONSE;
        }
        break;
      }
      // PENDING survives the loop only when every round asked for another request. That case is
      // reported as NO_RESULT.
      if (shake.status == VersionStatus.PENDING)
        shake.status = VersionStatus.NO_RESULT;
    }
    catch (UnknownHostException e)
    {
      shake.status = VersionStatus.UNKNOWN_HOST;
    }
    catch (PortUnreachableException e)
    {
      shake.status = VersionStatus.PORT_UNREACHABLE;
    }
    catch (SocketTimeoutException e)
    {
      shake.status = VersionStatus.TIMEOUT;
    }
    catch (Exception e)
    {
      log.warn("Version check failed unexpectedly.", e);
      shake.status = VersionStatus.UNEXPECTED_ERROR;
    }
    finally
    {
      if (socket != null)
        socket.close();
    }
    shake.verified = true;
  }

  /**
   * Reads the storage's block array by reflection. verifyBlockCounts uses it on the notEnoughIds
   * path and masks each short to 0 to 65535.
   */
  public static short[] readBlockIds(ExtendedBlockStorage storage)
  {
    return (short[])Errors.readField(ReflectedFields.blockArrayField, storage);
  }

  public static void onRenderOverlay(RenderGameOverlayEvent.Text event)
  {
    // Adds lines only while the field_74330_P setting is on. A null entry is added before the name
    // lines.
    if (Minecraft.func_71410_x().field_71474_y.field_74330_P)
    {
      event.right.add(null);
      event.right.add("MiteRen 1.22");
      event.right.add("(test build)");
      if (versionStatus.isOutdated())
        event.right.add("(update available)");
    }
  }

  /**
   * Caches the persistent chunks of the world at the start of each world tick.
   */
  public static void onWorldTick(TickEvent.WorldTickEvent event)
  {
    // Stores the set in FCpc, where getCachedPersistentChunks reads it for the rest of the tick.
    if (event.phase == TickEvent.Phase.START)
      event.world.FCpc = event.world.getPersistentChunks();
  }

  public static void sendTileEntityUpdate(World world, int x, int y, int z)
  {
    // Does nothing on worlds with field_72995_K set and on worlds that are not WorldServer. It
    // also returns quietly when there is no tile entity or no packet.
    if ((world.field_72995_K) || (!(world instanceof WorldServer)))
      return;
    TileEntity entity = world.func_147438_o(x, y, z);
    if (entity == null)
      return;
    Packet packet = entity.func_145844_m();
    if (packet == null)
      return;
    PlayerManager playerManager = ((WorldServer)world).func_73040_p();
    // The arithmetic shift floors toward negative infinity, so x = -1 maps to chunk -1 and x = 15
    // maps to chunk 0.
    int chunkX = x >> 4;
    int chunkZ = z >> 4;
    for (EntityPlayer plainPlayer : (List<EntityPlayer>)world.field_73010_i)
      if ((plainPlayer instanceof EntityPlayerMP))
      {
        EntityPlayerMP player = (EntityPlayerMP)plainPlayer;
        // Only players with a non-null field_71135_a get the packet, and only if func_72694_a
        // passes for them and this chunk.
        if ((player.field_71135_a != null) && (playerManager.func_72694_a(player, chunkX, chunkZ)))
          player.field_71135_a.func_147359_a(packet);
      }
  }

  private static void spreadSkyLight(Chunk chunk, ChunkCache cache, int x, int z, int maxHeight)
  {
    // h is the column's height. It is 64 for columns outside the valid coordinate range and 0 when
    // that chunk is not loaded.
    int h = isValidColumn(x, z) ? !cache.isChunkLoaded(x >> 4, z >> 4) ? 0 : cache.getChunk(x >> 4, z >> 4).func_76611_b(x & 0xF, z & 0xF) : 64;

    // Light is pushed across the gap between h and maxHeight, and both ends are included. For
    // example, h = 70 and maxHeight = 64 covers y 64 to 70, while h = 60 covers y 60 to 64. Equal
    // heights push nothing.
    if (h > maxHeight)
      spreadSkyLightRange(chunk, cache, x, z, maxHeight, h + 1);
    else if (h < maxHeight)
      spreadSkyLightRange(chunk, cache, x, z, h, maxHeight + 1);
  }

  private static void spreadSkyLightRange(Chunk chunk, ChunkCache cache, int x, int z, int minY, int maxY)
  {
    // minY is inclusive and maxY is exclusive. If the range is empty or the 16-block area around
    // x,z is not loaded, nothing runs and the chunk is not marked with field_76643_l.
    if ((maxY > minY) && (cache.isAreaLoadedAround(x, 0, z, 16)))
    {
      for (; minY < maxY; minY++)
        cache.propagateLight(EnumSkyBlock.Sky, x, minY, z);
      chunk.field_76643_l = true;
    }
  }

  /**
   * All lighting hooks build a new ChunkCache around the given chunk with a radius argument of 2.
   */
  private static ChunkCache newLightHelper(Chunk chunk)
  {
    return new ChunkCache(chunk, 2);
  }

  public static void onWorldUnload(WorldServer world)
  {
    // A null world is ignored. Otherwise the world's entry is taken out of DimensionManager's map.
    if (world != null)
      weakWorldMap.remove(world);
  }

  public static void clearClassLoaderCaches()
  {
    // The thread's context class loader must be a LaunchClassLoader, or the cast throws
    // ClassCastException. Any reflective failure is rethrown as RuntimeException.
    LaunchClassLoader loader = (LaunchClassLoader)Thread.currentThread().getContextClassLoader();
    try
    {
      ((Map)Errors.readFieldByName(LaunchClassLoader.class, "packageManifests", loader)).clear();
      ((Map)Errors.readFieldByName(LaunchClassLoader.class, "resourceCache", loader)).clear();
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Merges the pending tile entities into world.field_147482_g. Entries already there are skipped,
   * valid ones are appended, and invalid ones are removed from their chunk if it is loaded. The
   * pending list is cleared at the end. An empty list returns before any debug wrapping.
   */
  public static void updateTileEntities(World world, List newTileEntities)
  {
    if (newTileEntities.isEmpty())
      return;

    if (DebugTracker.enabled)
    {
      // Each world's lists are wrapped only once: monitoredWorlds.add returns false after the first time.
      if ((!(world.field_147482_g instanceof GuardedList)) && (DebugTracker.monitoredWorlds.add(world)))
      {
        world.field_147482_g = new GuardedList(world.field_147482_g);
        if (newTileEntitiesField == null)
        {
          CoreTransformer.ensureInitialized();
          newTileEntitiesField = Errors.findField(World.class, "field_147484_a");
        }
        List list = (List)Errors.readField(newTileEntitiesField, world);
        Errors.writeField(newTileEntitiesField, world, new GuardedList(list));
        log.info("monitoring lists");
      }
      // With debug tracking on, the list stored in the world field is used in place of the
      // argument.
      newTileEntities = (GuardedList)Errors.readField(newTileEntitiesField, world);
      ((GuardedList)newTileEntities).locked = true;
    }
    Collection newEntities;
    // Lists with more than three entries are copied into a HashSet, so each remove in the loop
    // below is a hash lookup rather than a list scan.
    if (newTileEntities.size() > 3)
      newEntities = new HashSet(newTileEntities);
    else
      newEntities = newTileEntities;
    if (DebugTracker.enabled)
    {
      ((GuardedList)newTileEntities).locked = false;
      ((GuardedList)world.field_147482_g).locked = true;
    }
    for (Object entity : world.field_147482_g)
      newEntities.remove(entity);
    if (DebugTracker.enabled)
    {
      ((GuardedList)world.field_147482_g).locked = false;
      ((GuardedList)newTileEntities).locked = true;
    }
    for (Object newEntity : newEntities)
    {
      TileEntity entity = (TileEntity)newEntity;
      // func_145837_r returning true marks the entity as invalid. Such entities are never added,
      // and their chunk slot is cleaned instead.
      if (!entity.func_145837_r())
        world.field_147482_g.add(entity);
      else {
        // Chunk coordinates come from the block coordinates shifted right by 4. The local x and z
        // are the low 4 bits.
        Chunk chunk = getChunkIfLoaded(world, entity.field_145851_c >> 4, entity.field_145849_e >> 4);
        if (chunk != null)
          chunk.removeInvalidTileEntity(entity.field_145851_c & 0xF, entity.field_145848_d, entity.field_145849_e & 0xF);
      }
    }
    if (DebugTracker.enabled)
      ((GuardedList)newTileEntities).locked = false;
    // Clearing happens last, so the same objects are not merged again on the next call.
    newTileEntities.clear();
  }

  private static void warnTestBuild(EntityPlayer player, boolean isServer)
  {
    if (isServer)
      sendChat(player, "Your server is using a MiteRen test build.");
    else
      sendChat(player, "Your client is using a MiteRen test build.");
    // The outdated message and the download link are sent only when versionStatus reports an
    // update. The server-sent text lines follow only once the check is verified.
    if (versionStatus.isOutdated())
    {
      if (isServer)
        sendChat(player, "Your server's MiteRen version needs updating.");
      else
        sendChat(player, "Your client's MiteRen version needs updating.");
      IChatComponent link = new ChatComponentText("[Click here for the latest download].");
      link.func_150256_b().func_150241_a(new ClickEvent(ClickEvent.Action.OPEN_URL, "http://forum.example/index.php?page=Thread&threadID=10820"));
      player.func_146105_b(link);
    }
    List messages = versionStatus.verified ? versionStatus.textLines : null;
    if (messages != null)
      for (IChatComponent message : (List<IChatComponent>)messages)
        player.func_146105_b(message);
  }

  public static DataOutputStream newDataOutput(OutputStream stream)
  {
    // The buffer holds written data until the caller flushes or closes the returned stream.
    return new DataOutputStream(new BufferedOutputStream(stream));
  }

  /**
   * Splits data into plain text runs and [name] or [name=param]...[/name] spans, adding them to
   * tag.children in order. For example, "a[color=f80]hi[/color]" gives "a" and then a color
   * span with param "f80" holding "hi".
   */
  private static void parseFormatTags(FormatTag tag, String data)
  {
    // Starting at -1 makes the first search begin at index 0. After each tag, i is moved so the
    // next search starts just past that tag's closing text.
    int i = -1;
    int lastIndex = 0;
    while ((i = data.indexOf('[', i + 1)) != -1)
    {
      if (i > 0)
      {
        // An odd number of backslashes before '[' escapes it. For example, "\[b]" is plain text
        // and "\\[b]x[/b]" is a tag. The backslashes themselves remain in the text.
        int slashes = 0;
        for (int j = i - 1; (j >= 0) && (data.charAt(j) == '\\'); j--)
          slashes++;
        if (slashes % 2 == 1)
          continue;
      }
      int tagEnd = data.indexOf(']', i + 1);
      if (tagEnd == -1)
        continue;
      // An '=' found after the ']' belongs to later text, so the tag has no param.
      int paramStart = data.indexOf('=', i + 1);
      if (paramStart >= tagEnd)
        paramStart = -1;
      String name;
      String param;
      if (paramStart == -1)
      {
        name = data.substring(i + 1, tagEnd);
        param = null;
      }
      else
      {
        name = data.substring(i + 1, paramStart);
        param = data.substring(paramStart + 1, tagEnd);
      }
      // The closing text must match the name exactly, including case. "[b]x[/B]" is therefore not
      // a tag, even though buildComponent matches names case-insensitively.
      String endName = "[/" + name + "]";
      // This finds the first matching close, so same-name nesting does not pair up. In
      // "[b][b]x[/b][/b]", the outer span holds "[b]x", which stays as plain text, and the last
      // "[/b]" becomes trailing text.
      int endTag = data.indexOf(endName, tagEnd + 1);
      if (endTag == -1)
        continue;
      // The text before a tag is added only once the tag is known to be one; else it stays in
      // the run that follows.
      if (i > lastIndex)
        tag.children.add(new FormatTag(data.substring(lastIndex, i)));
      String content = data.substring(tagEnd + 1, endTag);
      FormatTag sub = new FormatTag(name, param);
      tag.children.add(sub);
      parseFormatTags(sub, content);
      i = (lastIndex = endTag + endName.length()) - 1;
    }
    // Text after the last tag, or the whole string when there are no tags, becomes the final text
    // child. Empty data adds no children.
    if (lastIndex < data.length())
    {
      String content = data.substring(lastIndex);
      tag.children.add(new FormatTag(content));
    }
  }

  private boolean hasPendingChunk(int chunkX, int chunkZ)
  {
    // Keys are packed with func_77272_a, the same call pushChunkKey uses. The search runs newest
    // first over the live entries.
    long key = ChunkCoordIntPair.func_77272_a(chunkX, chunkZ);
    for (int i = pushDepth - 1; i >= 0; i--)
      if (pendingChunkKeys[i] == key)
        return true;
    return false;
  }

  private static int[] buildColorTable()
  {
    int[] colors = new int[32];
    for (int i = 0; i < 32; i++)
    {
      // The index bits are 8 for brightness (+85), 4 for red, 2 for green and 1 for blue, each
      // color worth 170. Index 12 gives 0xFF5555. Index 6 gets an extra 85 of red, which gives
      // 0xFFAA00.
      int bright = (i >> 3 & 0x1) * 85;
      int red = (i >> 2 & 0x1) * 170 + bright;
      int green = (i >> 1 & 0x1) * 170 + bright;
      int blue = (i & 0x1) * 170 + bright;
      if (i == 6)
        red += 85;
      // Indexes 16 to 31 are the first 16 colors divided by 4. Index 6's extra red is not carried
      // over, because 22 does not equal 6.
      if (i >= 16)
      {
        red /= 4;
        green /= 4;
        blue /= 4;
      }
      colors[i] = ((red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF);
    }
    return colors;
  }

  /**
   * Fills ids 0 to maxBlockId - 1, so the table must be at least that long. It also refreshes
   * BlockStorageFields.blockArray for each id. Missing and air blocks get 0, other blocks get 1,
   * and blocks for which func_149653_t returns true get 3.
   */
  private static void fillBlockTables(byte[] table)
  {
    for (int id = 0; id < maxBlockId; id++)
    {
      Block block = GameData.getBlockRegistry().getRaw(id);
      BlockStorageFields.blockArray[id] = block;
      int control = 0;
      if ((block != null) && (block != Blocks.field_150350_a))
      {
        control = 1;
        if (block.func_149653_t())
          control = 3;
      }
      table[id] = (byte)control;
    }
  }

  public static void recheckLightGaps(Chunk chunk, boolean singleColumn)
  {
    // A profiler section is opened here and closed on both return paths. When the area check
    // fails, nothing else happens and every gap flag stays set.
    chunk.field_76637_e.field_72984_F.func_76320_a("recheckGaps");
    ChunkCache cache = newLightHelper(chunk);
    // Requires blocks from 17 blocks outside the chunk on each side, over y 0 to 63, to be loaded
    // in the cache.
    if (cache.isAreaLoaded((chunk.field_76635_g << 4) - 17, 0, (chunk.field_76647_h << 4) - 17, (chunk.field_76635_g << 4) + 15 + 17, 63, (chunk.field_76647_h << 4) + 15 + 17))
    {
      for (int x = 0; x < 16; x++)
      {
        for (int z = 0; z < 16; z++)
        {
          // Flags are indexed x + z * 16. For example, x = 3 and z = 2 is index 35. Each flag is
          // cleared before its column is relit.
          if (!chunk.field_76639_c[(x + (z << 4))])
            continue;
          chunk.field_76639_c[(x + (z << 4))] = false;
          int height = chunk.func_76611_b(x, z);
          int worldX = (chunk.field_76635_g << 4) + x;
          int worldZ = (chunk.field_76647_h << 4) + z;
          int h1 = cache.getHeightValue(worldX - 1, worldZ);
          int h2 = cache.getHeightValue(worldX + 1, worldZ);
          int h3 = cache.getHeightValue(worldX, worldZ - 1);
          int h4 = cache.getHeightValue(worldX, worldZ + 1);
          int minNeighbourHeight = h1;
          if (h2 < minNeighbourHeight)
            minNeighbourHeight = h2;
          if (h3 < minNeighbourHeight)
            minNeighbourHeight = h3;
          if (h4 < minNeighbourHeight)
            minNeighbourHeight = h4;
          // The column's own light spans from its height to its lowest neighbour's height. Each
          // neighbour is then spread against this column's height.
          spreadSkyLight(chunk, cache, worldX, worldZ, minNeighbourHeight);
          spreadSkyLight(chunk, cache, worldX - 1, worldZ, height);
          spreadSkyLight(chunk, cache, worldX + 1, worldZ, height);
          spreadSkyLight(chunk, cache, worldX, worldZ - 1, height);
          spreadSkyLight(chunk, cache, worldX, worldZ + 1, height);
          // When singleColumn is true, the method returns after the first flagged column. The
          // remaining flags and the reflected field are left as they are. The profiler section is
          // still closed.
          if (singleColumn)
          {
            chunk.field_76637_e.field_72984_F.func_76319_b();
            return;
          }
        }
      }
      try
      {
        // The pending flag is cleared by reflection only after every column was handled.
        // Reflection errors become RuntimeException.
        ChunkReflection.gapCheckPendingField.setBoolean(chunk, false);
      }
      catch (Exception e)
      {
        throw new RuntimeException(e);
      }
    }
    chunk.field_76637_e.field_72984_F.func_76319_b();
  }

  public static void recalcHeightAt(Chunk chunk, int localX, int maxHeight, int localZ)
  {
    // Heightmap index is z * 16 + x. The search starts at the larger of the stored height and
    // maxHeight, then moves down while the block just below has opacity 0.
    int heightMapIndex = localZ << 4 | localX;
    int oldHeight = chunk.field_76634_f[heightMapIndex] & 0xFF;
    int newHeight = oldHeight;

    if (maxHeight > oldHeight)
      newHeight = maxHeight;
    while ((newHeight > 0) && (chunk.func_150808_b(localX, newHeight - 1, localZ) == 0))
      newHeight--;
    if (newHeight == oldHeight)
      return;
    // The world is told about the column's change from the old to the new height before the
    // heightmap entry is overwritten.
    chunk.field_76637_e.func_72975_g(localX + (chunk.field_76635_g << 4), localZ + (chunk.field_76647_h << 4), newHeight, oldHeight);
    chunk.field_76634_f[heightMapIndex] = newHeight;
    int worldX = (chunk.field_76635_g << 4) + localX;
    int worldZ = (chunk.field_76647_h << 4) + localZ;
    // The sky light rewrite below is skipped when field_76576_e is set on the world's provider.
    if (!chunk.field_76637_e.field_73011_w.field_76576_e)
    {
      // Blocks between the old and new height are set to full sky light 15 when the height drops,
      // and to 0 when it rises. Sections that are null are skipped.
      if (newHeight < oldHeight)
      {
        for (int y = newHeight; y < oldHeight; y++)
        {
          ExtendedBlockStorage storage = chunk.func_76587_i()[(y >> 4)];
          if (storage != null)
          {
            storage.func_76657_c(localX, y & 0xF, localZ, 15);
            chunk.field_76637_e.func_147479_m((chunk.field_76635_g << 4) + localX, y, (chunk.field_76647_h << 4) + localZ);
          }
        }
      }
      else
      {
        for (int y = oldHeight; y < newHeight; y++)
        {
          ExtendedBlockStorage storage = chunk.func_76587_i()[(y >> 4)];
          if (storage != null)
          {
            storage.func_76657_c(localX, y & 0xF, localZ, 0);
            chunk.field_76637_e.func_147479_m((chunk.field_76635_g << 4) + localX, y, (chunk.field_76647_h << 4) + localZ);
          }
        }
      }
      // Going down from the new height, each block takes away its opacity, with at least 1 per
      // block, until the light reaches 0. For opacities 0, 0 and 3, the values are 14, 13 and 10.
      int skyLight = 15;
      while ((newHeight > 0) && (skyLight > 0))
      {
        newHeight--;
        int opacity = chunk.func_150808_b(localX, newHeight, localZ);
        if (opacity == 0)
          opacity = 1;
        skyLight -= opacity;
        if (skyLight < 0)
          skyLight = 0;
        ExtendedBlockStorage storage = chunk.func_76587_i()[(newHeight >> 4)];
        if (storage != null)
          storage.func_76657_c(localX, newHeight & 0xF, localZ, skyLight);
      }
      // The loop above decremented newHeight, so it is reloaded from the heightmap before being
      // used as a range end.
      newHeight = chunk.field_76634_f[heightMapIndex];
    }
    int heightMin = oldHeight;
    int heightMax = newHeight;

    // Orders the two heights as a range. Old 70 and new 64 give 64 to 70, and the upper end is
    // exclusive in spreadSkyLightRange.
    if (newHeight < oldHeight)
    {
      heightMin = heightMax;
      heightMax = oldHeight;
    }
    // field_82912_p only ever moves down here, keeping the lowest height seen.
    if (newHeight < chunk.field_82912_p)
      chunk.field_82912_p = newHeight;
    if (!chunk.field_76637_e.field_73011_w.field_76576_e)
    {
      ChunkCache cache = newLightHelper(chunk);
      spreadSkyLightRange(chunk, cache, worldX - 1, worldZ, heightMin, heightMax);
      spreadSkyLightRange(chunk, cache, worldX + 1, worldZ, heightMin, heightMax);
      spreadSkyLightRange(chunk, cache, worldX, worldZ - 1, heightMin, heightMax);
      spreadSkyLightRange(chunk, cache, worldX, worldZ + 1, heightMin, heightMax);
      spreadSkyLightRange(chunk, cache, worldX, worldZ, heightMin, heightMax);
    }
    chunk.field_76643_l = true;
  }

  public static void incrementChunkTicks(Chunk chunk)
  {
    // Counts a tick only while settling is on and func_150802_k is true. isChunkSettled compares
    // this count with chunkSettleTime.
    if ((chunkSettleTime > 0) && (chunk.func_150802_k()))
      chunk.FCtt += 1;
  }

  /**
   * Recounts blocks and randomly ticking blocks from the table bits: bit 0 counts a block, bit 1 a
   * randomly ticking one. The storage's stored counts must match exactly, or an exception is
   * thrown.
   */
  public static void verifyBlockCounts(ExtendedBlockStorage storage)
  {
    int blockCount = 0;
    int tickingCount = 0;
    if (notEnoughIds)
    {
      // The id is masked to 0 to 65535 before indexing, so every id must be below maxBlockId, the
      // table length.
      for (short id : readBlockIds(storage))
      {
        int control = blockFlagTable[(id & 0xFFFF)];
        blockCount += (control & 0x1);
        tickingCount += (control >>> 1 & 0x1);
      }
    }
    else if (storage.func_76660_i() == null)
    {
      for (byte id : storage.func_76658_g())
      {
        int control = blockFlagTable[(id & 0xFF)];
        blockCount += (control & 0x1);
        tickingCount += (control >>> 1 & 0x1);
      }
    }
    else
    {
      // With an extension array, each nibble byte gives the high bits for two blocks. For lsb
      // values 0x05 and 0x07 and extension byte 0x21, the even index gets 0x105 and the odd index
      // gets 0x207.
      byte[] lsbArray = storage.func_76658_g();
      byte[] msbArray = storage.func_76660_i().field_76585_a;
      for (int i = 0; i < 4096; i += 2)
      {
        int extBits = msbArray[(i / 2)];
        int id = lsbArray[i] & 0xFF | (extBits & 0xF) << 8;
        int control = blockFlagTable[id];
        blockCount += (control & 0x1);
        tickingCount += (control >>> 1 & 0x1);
        id = lsbArray[(i + 1)] & 0xFF | (extBits & 0xF0) << 4;
        control = blockFlagTable[id];
        blockCount += (control & 0x1);
        tickingCount += (control >>> 1 & 0x1);
      }
    }
    // func_76672_e is called on the storage before its stored counts are read back by reflection
    // for the comparison.
    storage.func_76672_e();
    int oldBlockCount;
    int oldTickingCount;
    try
    {
      oldBlockCount = BlockStorageFields.blockCountField.getInt(storage);
      oldTickingCount = BlockStorageFields.tickCountField.getInt(storage);
    }
    catch (IllegalAccessException e)
    {
      throw new RuntimeException(e);
    }
    if ((oldBlockCount != blockCount) || (oldTickingCount != tickingCount))
    {
      // On a mismatch, the tables are copied and then rebuilt. The two boolean flags in the
      // message show whether the rebuild left the flag table and the block array unchanged.
      byte[] oldFlagTable = Arrays.copyOf(blockFlagTable, blockFlagTable.length);
      Block[] oldBlockArray = Arrays.copyOf(BlockStorageFields.blockArray, BlockStorageFields.blockArray.length);
      fillBlockTables(blockFlagTable);
      throw new RuntimeException(String.format("count mismatch %d %d, %d %d, %b, %b %b", new Object[] { Integer.valueOf(oldBlockCount), Integer.valueOf(blockCount), Integer.valueOf(oldTickingCount), Integer.valueOf(tickingCount),
        Boolean.valueOf(storage.func_76660_i() == null), Boolean.valueOf(Arrays.equals(blockFlagTable, oldFlagTable)), Boolean.valueOf(Arrays.equals(BlockStorageFields.blockArray, oldBlockArray)) }));
    }
    try
    {
      // On this path the recounted values equal the ones read back, and they are written to the
      // storage fields.
      BlockStorageFields.blockCountField.setInt(storage, blockCount);
      BlockStorageFields.tickCountField.setInt(storage, tickingCount);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  public static void recheckChunkLighting(Chunk chunk)
  {
    // Both flags are set at the start. field_150814_l is cleared later when the area is not loaded
    // or a column's light update fails. It is left alone entirely when field_76576_e is set.
    chunk.field_76646_k = true;
    chunk.field_150814_l = true;
    if (!chunk.field_76637_e.field_73011_w.field_76576_e)
    {
      ChunkCache cache = newLightHelper(chunk);
      if (cache.isAreaLoaded((chunk.field_76635_g << 4) - 17, 0, (chunk.field_76647_h << 4) - 17, (chunk.field_76635_g << 4) + 15 + 17, 63, (chunk.field_76647_h << 4) + 15 + 17))
      {
        for (int x = 0; x < 16; x++)
        {
          for (int z = 0; z < 16; z++)
          {
            boolean recheck = true;
            boolean foundOpaque = false;
            boolean reachedFullOpacity = false;
            // Scanning starts at the top of the highest section, for example y = 79 when
            // func_76625_h returns 64. Above y 63 it always continues. Below that it stops at y 0
            // or at a block of opacity 255.
            int y = chunk.func_76625_h() + 16 - 1;
            for (; (y > 63) || ((y > 0) && (!reachedFullOpacity)); y--)
            {
              int opacity = chunk.func_150808_b(x, y, z);
              if ((opacity == 255) && (y < 63))
                reachedFullOpacity = true;

              // The first block with any opacity only marks foundOpaque. Every clear block below
              // it must relight through updateLight, or the column fails.
              if ((!foundOpaque) && (opacity > 0))
              {
                foundOpaque = true;
              }
              else if ((foundOpaque) && (opacity == 0) && (!cache.updateLight((chunk.field_76635_g << 4) + x, y, (chunk.field_76647_h << 4) + z)))
              {
                recheck = false;
                break;
              }
            }
            if (recheck)
            {
              // The lower loop continues from wherever the scan stopped and updates light for each
              // block whose func_149750_m is positive.
              for (; y > 0; y--)
              {
                Block block = chunk.func_150810_a(x, y, z);
                if (block.func_149750_m() > 0)
                  cache.updateLight((chunk.field_76635_g << 4) + x, y, (chunk.field_76647_h << 4) + z);
              }
            }
            else {
              // With assertions on, as ChunkReflection.assertionsOff reports, a failed column
              // throws AssertionError instead of clearing the flag.
              if (!ChunkReflection.assertionsOff)
                throw new AssertionError();
              chunk.field_150814_l = false;
              // the remaining columns of this row are skipped
              break;
            }
          }
        }
        // Only when every column succeeded are the four neighbour chunks asked to recheck their
        // facing side, using the side numbers 3, 1, 0 and 2.
        if (chunk.field_150814_l)
        {
          try
          {
            Chunk nc = cache.getChunk(chunk.field_76635_g - 1, chunk.field_76647_h);
            ChunkReflection.recheckSideMethod.invoke(nc, new Object[] { Integer.valueOf(3) });
            nc = cache.getChunk(chunk.field_76635_g + 1, chunk.field_76647_h);
            ChunkReflection.recheckSideMethod.invoke(nc, new Object[] { Integer.valueOf(1) });
            nc = cache.getChunk(chunk.field_76635_g, chunk.field_76647_h - 1);
            ChunkReflection.recheckSideMethod.invoke(nc, new Object[] { Integer.valueOf(0) });
            nc = cache.getChunk(chunk.field_76635_g, chunk.field_76647_h + 1);
            ChunkReflection.recheckSideMethod.invoke(nc, new Object[] { Integer.valueOf(2) });
          }
          catch (Exception e)
          {
            throw new RuntimeException(e);
          }
        }
      }
      else
      {
        chunk.field_150814_l = false;
      }
    }
  }

  public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event)
  {
    // Warns only on a server where func_71262_S is true, only for EntityPlayerMP, and only when
    // func_152596_g passes for the player's profile.
    if ((MinecraftServer.func_71276_C().func_71262_S()) && ((event.player instanceof EntityPlayerMP)) && (MinecraftServer.func_71276_C().func_71203_ab().func_152596_g(event.player.func_146103_bH())))
      warnTestBuild(event.player, true);
  }

  public static String[] getVersionLines()
  {
    // Returns the shared array itself, not a copy.
    return Handshake.infoStrings;
  }

  public static boolean updateLight(World world, int x, int y, int z)
  {
    // The helper is built around the chunk that holds x,z, and the result is whatever its
    // updateLight returns.
    Chunk chunk = world.func_72938_d(x, z);
    ChunkCache cache = newLightHelper(chunk);
    return cache.updateLight(x, y, z);
  }

  public static int getChatColor(int code)
  {
    // Codes must be 0 to 31. Any other code throws ArrayIndexOutOfBoundsException.
    return chatColors[code];
  }

  static Chunk getChunkIfLoaded(World world, int chunkX, int chunkZ)
  {
    IChunkProvider chunkProvider = world.func_72863_F();
    if ((chunkProvider instanceof ChunkProviderServer))
    {
      ChunkProviderServer serverChunkProvider = (ChunkProviderServer)chunkProvider;
      // When the map is readable, an unloaded chunk comes back as null from the map lookup.
      // Otherwise func_73149_a guards the func_73154_d call.
      if (chunkMapPublic)
        return (Chunk)serverChunkProvider.field_73244_f.func_76164_a(ChunkCoordIntPair.func_77272_a(chunkX, chunkZ));
      if (serverChunkProvider.func_73149_a(chunkX, chunkZ))
        return serverChunkProvider.func_73154_d(chunkX, chunkZ);
      return null;
    }
    Chunk chunk = chunkProvider.func_73154_d(chunkX, chunkZ);
    // Providers other than the server provider return an EmptyChunk for missing chunks, and that
    // is mapped to null.
    return (chunk instanceof EmptyChunk) ? null : chunk;
  }

  private static int findMaxBlockId()
  {
    try
    {
      // A MAX_BLOCK_ID of 4095 gives 4096. Any reflective failure is logged and also falls back to
      // 4096.
      return Errors.readStaticInt(GameData.class, "MAX_BLOCK_ID") + 1;
    }
    catch (Exception e)
    {
      CoreTransformer.getInstance().logger.warn("Can't retrieve MAX_BLOCK_ID: " + e.getMessage());
    }
    return 4096;
  }

  private MiteRenHooks()
  {
  }

  MiteRenHooks(byte unused)
  {
    this();
  }

  public static void checkModifiable(GuardedList monitor)
  {
    monitor.checkModifiable();
  }

  public static ClassPatcher getMonitorDecorator(GuardedList monitor)
  {
    return monitor.checker;
  }

  public static void enterDecorator()
  {
    // A second entry without an exit logs the current stack and every stored earlier stack, most
    // recent first, and then throws. decorating stays true after the throw.
    if (decorating)
    {
      log.fatal("current decorator:", new Throwable());
      while (!decorationStack.isEmpty())
        log.fatal("previous decorator:", (Throwable)decorationStack.remove());
      throw new IllegalStateException("reentrant biome decoration");
    }
    decorating = true;
    decorationStack.add(new Throwable());
  }

  public static void initBlockTables()
  {
    // Refills the existing table in place, so every reference to blockFlagTable sees the new bits.
    fillBlockTables(blockFlagTable);
    if (FMLCommonHandler.instance().getSide() == Side.CLIENT)
      ClientHelper.initOpaqueBlocks();
  }

  public static int[] acquireLightBuffer()
  {
    // Tries the primary buffer first and then the shared one. When both are taken, a new array is
    // returned that releaseBuffer will not recognise.
    if (primaryBufferTaken.compareAndSet(false, true))
      return primaryBuffer;
    if (sharedBufferTaken.compareAndSet(false, true))
      return sharedBuffer;
    log.warn("lubl alloc failed");
    return new int[32768];
  }

  public static UUID newUuid()
  {
    // The high 64 bits come from System.nanoTime and the low 64 bits come from the shared Random.
    return new UUID(System.nanoTime(), random.nextLong());
  }

  public static boolean isValidColumn(int x, int z)
  {
    // Valid columns lie from -30,000,000 inclusive up to 30,000,000 exclusive on both x and z.
    return (x >= -30000000) && (z >= -30000000) && (x < 30000000) && (z < 30000000);
  }

  public static double fastAtan2(double y, double x)
  {
    double angle;
    // The ratio of the smaller magnitude to the larger keeps the polynomial's input in 0 to 1.
    // When x and y are both 0, the ratio is 0 / 0 and the result is NaN.
    if (Math.abs(x) >= Math.abs(y)) {
      angle = Math.abs(y) / Math.abs(x);
    }
    else {
      angle = Math.abs(x) / Math.abs(y);
    }
    double d = angle;
    double sq = d * d;
    // For y = x = 1 this gives about 0.78519, close to pi / 4. The steps below then mirror it into
    // the right octant and quadrant, so y = x = -1 gives about -2.3564.
    angle = ((sq * -0.0464964749D + 0.15931422D) * sq - 0.327622764D) * sq * d + d;
    if (Math.abs(y) > Math.abs(x)) {
      angle = Math.PI / 2 - angle;
    }
    if (x < 0.0D) {
      angle = Math.PI - angle;
    }
    if (y < 0.0D) {
      angle = -angle;
    }
    return angle;
  }

  public static String callerLocation()
  {
    StackTraceElement[] stackTraces = new Throwable().getStackTrace();
    // Returns the first frame whose class name starts with none of the listed prefixes. This
    // method's own frame is under miteren and is skipped. If no frame qualifies, the result is
    // "unknown".
    for (int i = 0; i < stackTraces.length; i++)
    {
      String name = stackTraces[i].getClassName();
      if ((!name.startsWith("miteren")) && (!name.startsWith("net.minecraft")) && (!name.startsWith("cpw.mods.fml")) && (!name.startsWith("sun")) && (!name.startsWith("java")))
        return stackTraces[i].toString();
    }
    return "unknown";
  }

  public static ModMetadata loadModMetadata()
  {
    MetadataCollection mdc;
    try
    {
      // An IOException while reading mcmod.info is logged and replaced with an empty collection.
      // The id lookup then falls back to the name and version descriptor given here.
      InputStream input = Errors.openResource("mcmod.info");
      try
      {
        mdc = MetadataCollection.from(input, "MiteRen");
      }
      finally {
        input.close();
      }
    }
    catch (IOException e)
    {
      CoreTransformer.getInstance().logger.warn(e.getMessage());
      mdc = new MetadataCollection();
    }
    Map dummyDescriptor = new HashMap();
    dummyDescriptor.put("name", "MiteRen");
    dummyDescriptor.put("version", "1.22");
    ModMetadata metadata = mdc.getMetadataForId("MiteRen", dummyDescriptor);
    DefaultArtifactVersion forge;
    try
    {
      // The range [10.13,10.14) accepts Forge 10.13 and above, up to but not including 10.14.
      forge = new DefaultArtifactVersion("Forge", VersionRange.createFromVersionSpec("[10.13,10.14)"));
    }
    catch (InvalidVersionSpecificationException e)
    {
      throw new RuntimeException(e);
    }
    metadata.dependencies.add(forge);
    metadata.requiredMods.add(forge);
    return metadata;
  }

  public static void runTickLoop(MinecraftServer server)
  {
    try
    {
      // Each tick is scheduled 50 ms after the previous one, measured from targetNanos. tickCount
      // is the number of periods since that baseline.
      long targetNanos = System.nanoTime();
      int tickCount = 0;
      boolean firstTick = true;
      while (server.func_71278_l())
      {
        server.func_71217_p();
        tickCount++;
        long sleepNanos;
        if ((sleepNanos = (targetNanos + tickCount * 50000000L) - System.nanoTime()) > 0L) {
          // Being more than 60 ms ahead is more than one whole period, which means the clock
          // jumped. The baseline is reset to now instead of sleeping.
          if (sleepNanos > 60000000L)
          {
            log.warn("The last tick period appears negative, the time measurement is inconsistent.");
            targetNanos = System.nanoTime();
            tickCount = 0;
          }
          else
          {
            // The wait is split into milliseconds and leftover nanoseconds. For example,
            // 23,456,789 ns becomes sleep(23, 456789).
            Thread.sleep(sleepNanos / 1000000L, (int)(sleepNanos - sleepNanos / 1000000L * 1000000L));
          }
        }
        else if (-sleepNanos > 100000000000L)
        {
          // Only lag beyond 100 seconds is skipped, and 1,000 ticks are kept for catching up.
          // Being 150 seconds behind gives 3,000 - 1,000 = 2,000 skipped ticks.
          int skipTicks = (int)(-sleepNanos / 50000000L) - 1000;
          assert (skipTicks > 0);
          if (lagWarningNanos >= 0L)
          {
            skippedTicks += skipTicks;
            // This works out to the nanoTime value read when sleepNanos was computed.
            long time = targetNanos + tickCount * 50000000L - sleepNanos;
            if (time >= lastLagWarning + lagWarningNanos)
            {
              // The reported lag is the skipped time built up since the last warning plus the
              // current lag.
              log.info("The server is lagging {} ms behind, {} ticks will be skipped.", new Object[] { Long.valueOf((skippedNanos - sleepNanos) / 1000000L), Integer.valueOf(skippedTicks) });
              lastLagWarning = time;
              skippedNanos = 0L;
              skippedTicks = 0;
            }
            else
            {
              skippedNanos += skipTicks * 50000000L;
            }
          }
          tickCount += skipTicks;
        }
        // Runs once, after the first tick has been processed. Errors.setNamedField then sets
        // field_71296_Q on MinecraftServer to this server.
        if (firstTick) {
          CoreTransformer.ensureInitialized();
          Errors.setNamedField(MinecraftServer.class, "field_71296_Q", server);
          firstTick = false;
        }
      }
    }
    catch (Throwable t)
    {
      // Any Throwable, including InterruptedException from the sleep, leaves the loop unwrapped.
      throw sneakyThrow(t);
    }
  }

  // rethrows checked exceptions such as InterruptedException without declaring them
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T)thrown;
  }

  public static String stripHookTrace(String trace)
  {
    // Only runs when PatternFilter.assertionsOff is false. Just the first match is cut out: a
    // frame in the hook class package followed by the hook method's frame.
    if (!PatternFilter.assertionsOff)
    {
      Matcher matcher = stackFilterPattern.matcher(trace);
      if (matcher.find())
        trace = trace.substring(0, matcher.start()) + trace.substring(matcher.end());
    }
    return trace;
  }

  public static Side getSide()
  {
    return FMLCommonHandler.instance().getSide();
  }

  public static List parseFormattedText(String text)
  {
    List components = new ArrayList();
    // Empty text gives an empty list. Text that starts with a line break gives an empty first
    // line, which becomes an empty text component.
    if (text.length() == 0)
      return components;
    // Each run of CR and LF characters is one break, so "a\r\n\r\nb" gives two lines.
    for (String content : text.split("[\\r\\n]+"))
    {
      FormatTag tag = new FormatTag();
      parseFormatTags(tag, content);
      components.add(buildComponent(tag, null));
    }
    return components;
  }

  public static Integer[] getDimensionIds()
  {
    return DimensionManager.getIDs();
  }

  public static void releaseBuffer(int[] buffer)
  {
    // Buffers are matched by identity. Arrays from the fallback allocation match neither buffer
    // and are ignored.
    if (buffer == primaryBuffer)
      primaryBufferTaken.set(false);
    else if (buffer == sharedBuffer)
      sharedBufferTaken.set(false);
  }

  /**
   * Pushes onto this thread's key stack. The array doubles when full, for example 8 to 16.
   * hasPendingChunk searches from the most recent key down.
   */
  public static void pushChunkKey(int chunkX, int chunkZ)
  {
    if (Thread.currentThread() != serverThread)
      log.warn("Off-thread invocation from " + Thread.currentThread().getName(), new Throwable());
    MiteRenHooks instance = getInstance();
    long key = ChunkCoordIntPair.func_77272_a(chunkX, chunkZ);
    // When full, the array grows by doubling, so live keys below pushDepth keep their positions.
    if (instance.pushDepth == instance.pendingChunkKeys.length)
      instance.pendingChunkKeys = Arrays.copyOf(instance.pendingChunkKeys, instance.pendingChunkKeys.length << 1);
    instance.pendingChunkKeys[instance.pushDepth] = key;
    instance.pushDepth += 1;
  }

  /**
   * Picks the chat formatting color closest to the given RGB value.
   */
  private static EnumChatFormatting nearestChatColor(int rgb)
  {
    int targetRed = rgb >> 16 & 0xFF;
    int targetGreen = rgb >> 8 & 0xFF;
    int targetBlue = rgb & 0xFF;
    int bestIndex = 0;
    int bestDiff = Integer.MAX_VALUE;
    // Only the 16 text colors are compared, by squared RGB distance, and ties keep the lower
    // index. For 0xFF8800, index 12 scores 7,234 and wins over index 6 at 19,652.
    for (int i = 0; i < 16; i++)
    {
      int color = chatColors[i];
      int diff = Errors.square((color >> 16 & 0xFF) - targetRed) + Errors.square((color >> 8 & 0xFF) - targetGreen) + Errors.square((color & 0xFF) - targetBlue);
      if (diff < bestDiff)
      {
        bestDiff = diff;
        bestIndex = i;
      }
    }
    // Assumes the first 16 EnumChatFormatting constants are the colors, in table order.
    return EnumChatFormatting.values()[bestIndex];
  }

  public static boolean isValidPosition(int x, int y, int z)
  {
    // Besides a valid column, y must be between 0 and 255.
    return (isValidColumn(x, z)) && (y >= 0) && (y < 256);
  }

  public static boolean isChunkSettled(Chunk chunk)
  {
    // With the default settle time of 1, a chunk counts as settled after one counted tick once
    // func_150802_k is true.
    return (chunk.func_150802_k()) && ((chunk.FCtt >= chunkSettleTime) || (chunkSettleTime <= 0));
  }

  private static MiteRenHooks getInstance()
  {
    return (MiteRenHooks)instances.get();
  }

  public static boolean removeAllFast(List list, Collection remove)
  {
    // Converting to a HashSet pays off only when the list has more than 100 items and more than 5
    // are being removed, because removeAll calls contains once for each list item.
    if ((list.size() > 100) && (remove.size() > 5))
      remove = new HashSet(remove);
    return list.removeAll(remove);
  }

  private static String getHookMethodName()
  {
    return GameHooks.class.getName() + ".onServerStart";
  }

  public static void sendCommandMessage(ICommandSender sender, String message)
  {
    sender.func_145747_a(new ChatComponentText(message));
  }

  /**
   * Removes the hook entry from the stack traces before logging the error.
   */
  public static void logFiltered(Logger logger, String message, Throwable t)
  {
    // Walks the cause chain. In each throwable, at most the first matching pair of frames is
    // removed. The full chain is then logged through the original t.
    for (Throwable cause = t; cause != null; cause = cause.getCause())
    {
      StackTraceElement[] elements = cause.getStackTrace();
      for (int i = 1; i < elements.length; i++)
      {
        StackTraceElement element = elements[i];
        if ((element.getClassName() + "." + element.getMethodName()).equals(hookMethodName)) {
          // Both frames are dropped: the hook frame at i and the frame above it, which must be in
          // the hook class package. With 10 frames and the hook at 4, frames 3 and 4 go, leaving
          // 8.
          if ((elements[(i - 1)].getClassName() + "." + elements[(i - 1)].getMethodName()).startsWith(hookClassPrefix))
          {
            StackTraceElement[] trimmedElements = new StackTraceElement[elements.length - 2];
            for (int j = 0; j < i - 1; j++)
              trimmedElements[j] = elements[j];
            for (int j = i + 1; j < elements.length; j++)
              trimmedElements[(j - 2)] = elements[j];
            cause.setStackTrace(trimmedElements);
            break;
          }
        }
      }
    }
    logger.error(message, t);
  }

  public static void exitDecorator()
  {
    decorating = false;
    // poll on an empty queue returns null, so an extra exit leaves the state unchanged.
    decorationStack.poll();
  }

  public static void onClientTick(TickEvent.ClientTickEvent event)
  {
    if (event.phase == TickEvent.Phase.START)
    {
      // The world comes from worldHolder. Nothing is cached while it has no world.
      World world = worldHolder.getWorld();
      if (world != null)
        world.FCpc = world.getPersistentChunks();
    }
  }

  private static int parseHexColor(String text)
  {
    // Any length other than 3 or 6, or text that does not parse as hex, gives 0, which
    // nearestChatColor maps to index 0.
    if ((text.length() != 3) && (text.length() != 6))
      return 0;
    int value;
    try
    {
      value = Integer.valueOf(text, 16).intValue();
    }
    catch (NumberFormatException e)
    {
      e.printStackTrace();
      return 0;
    }
    if (text.length() == 3)
      value = (value & 0xF00) << 12 | (value & 0xF00) << 8 | (value & 0xF0) << 8 | (value & 0xF0) << 4 | (value & 0xF) << 4 | value & 0xF;
    return value;
  }

  public static void hookRedstoneTorchMap()
  {
    Field field = Errors.findField(BlockRedstoneTorch.class, "field_150112_b");
    // Replaces the static map with a WeakHashMap holding the same entries. Entries whose keys are
    // no longer reachable elsewhere can then be dropped.
    Errors.writeField(field, null, new WeakHashMap((Map)Errors.readField(field, null)));
  }

  public static ImmutableSetMultimap getCachedPersistentChunks(World world)
  {
    ImmutableSetMultimap map = world.FCpc;
    // Before the first tick event has cached a value, the set is computed directly.
    if (map == null)
      map = world.getPersistentChunks();
    return map;
  }

  public static void popChunkKey()
  {
    MiteRenHooks instance = getInstance();
    instance.pushDepth -= 1;
    // An unmatched pop logs a warning and clamps the depth back to 0.
    if (instance.pushDepth < 0)
    {
      log.warn("Inconsistent pop hook invocations");
      instance.pushDepth = 0;
    }
  }

  /**
   * A tag with exactly one child is replaced by that child's component instead of being wrapped.
   * Children without a children list are plain text leaves. Tag names are matched
   * case-insensitively, and unknown names add no style.
   */
  private static IChatComponent buildComponent(FormatTag tag, IChatComponent lastComponent)
  {
    IChatComponent component;
    // A tag with no children takes the other branch and yields an empty text component carrying
    // the tag's style.
    if (tag.children.size() == 1)
    {
      FormatTag sub = (FormatTag)tag.children.iterator().next();
      if (sub.children == null)
      {
        assert (sub.text != null);
        component = new ChatComponentText(sub.text);
      }
      else {
        component = buildComponent(sub, lastComponent);
      }
    }
    else
    {
      // An empty component holds the children as siblings. The style set below goes on this
      // container.
      component = new ChatComponentText("");
      for (FormatTag sub : (List<FormatTag>)tag.children)
        if (sub.children == null)
        {
          assert (sub.text != null);
          component.func_150257_a(new ChatComponentText(sub.text));
        }
        else {
          component.func_150257_a(buildComponent(sub, component));
        }
    }
    if (tag.name != null)
    {
      String className = tag.name.toLowerCase(Locale.ENGLISH);
      if (className.equals("url"))
      {
        String url = getUrl(tag);
        if (url != null)
          component.func_150256_b().func_150241_a(new ClickEvent(ClickEvent.Action.OPEN_URL, url));
      }
      else if ((className.equals("color")) && (tag.param != null))
      {
        // "f80" selects index 12, as traced in nearestChatColor. A malformed param selects index
        // 0.
        component.func_150256_b().func_150238_a(nearestChatColor(parseHexColor(tag.param)));
      }
      else if (className.equals("b"))
        component.func_150256_b().func_150227_a(Boolean.valueOf(true));
      else if (className.equals("i"))
        component.func_150256_b().func_150217_b(Boolean.valueOf(true));
      else if (className.equals("u"))
        component.func_150256_b().func_150228_d(Boolean.valueOf(true));
      else if (className.equals("s")) {
        component.func_150256_b().func_150225_c(Boolean.valueOf(true));
      }
    }
    return component;
  }

  public static void sendBlockUpdate(PlayerManager manager, int x, int y, int z)
  {
    // On a dedicated server the side is always SERVER. Otherwise the thread's effective side is
    // used.
    Side phySide = FMLCommonHandler.instance().getSide() == Side.SERVER ? Side.SERVER : FMLCommonHandler.instance().getEffectiveSide();
    if ((phySide == Side.SERVER) && (Thread.currentThread() != serverThread))
      log.warn("Off-thread invocation from " + Thread.currentThread().getName(), new Throwable());
    // Updates for a chunk whose key is on this thread's stack are dropped. Pushing a key before a
    // batch of edits suppresses per-block updates until the matching pop.
    if (getInstance().hasPendingChunk(x >> 4, z >> 4))
      return;
    manager.func_151250_a(x, y, z);
  }

  static
  {
    // Forces VersionFlag to initialize here.
    VersionFlag.values();
    // The class initializer runs after every field initializer above, so maxBlockId is already set
    // when the table is sized below.
    Method method = null;
    if (CoreTransformer.isModLoaded(CoreModPlugin.DynamicLights))
    {
      Method candidate = Errors.findMethod("atomicstryker.dynamiclights.client.DynamicLights", "getLightValue");
      if ((candidate != null) && (candidate.getReturnType() == int.class) && (Modifier.isPublic(candidate.getModifiers())) && (Modifier.isStatic(candidate.getModifiers())))
        method = candidate;
    }
    dynamicLightValueMethod = method;

    // When the relevant plugin is absent the map is treated as public. When it is present, this
    // depends on the modifiers of the provider's LongHashMap field.
    if (!CoreTransformer.isModLoaded(CoreModPlugin.Bukkit))
      chunkMapPublic = true;
    else
    {
      Field mapField = Errors.findFieldByType(ChunkProviderServer.class, LongHashMap.class);
      chunkMapPublic = (mapField != null) && (Modifier.isPublic(mapField.getModifiers()));
    }

    Errors.findField(EventBus.class, "listeners");
    instances = new HooksThreadLocal();
    // A value that is not a number throws NumberFormatException, and class initialization fails.
    chunkSettleTime = Integer.valueOf(System.getProperty("miteren.chunkSettleTime", "1")).intValue();

    // The table is filled through a local first and then assigned to the static field.
    byte[] table = new byte[maxBlockId];
    fillBlockTables(table);
    blockFlagTable = table;
    weakWorldMap = (ConcurrentMap)Errors.readFieldByName(DimensionManager.class, "weakWorldMap", null);

    // The config value is taken as seconds when positive, so 30 becomes 30,000,000,000 ns. Zero
    // and negative values are kept as they are.
    long warning = CoreTransformer.getInstance().getConfig().getEntry("transparent tweaks", "lagWarningInterval").asLong();
    if (warning > 0L)
      warning *= 1000000000L;
    lagWarningNanos = warning;

    // The prefix is the hook method's name up to and including its first dot. For a name
    // "pkg.Cls.onServerStart", that is "pkg.".
    hookClassPrefix = getHookMethodName();
    hookClassPrefix = hookClassPrefix.substring(0, hookClassPrefix.indexOf('.') + 1);
    hookMethodName = getHookMethodName();
    // \Q and \E make the dots in the names match literally. Each frame line must be followed by
    // whitespace, so a match covers both lines.
    stackFilterPattern = Pattern.compile("at \\Q" + hookClassPrefix + "\\E[\\w\\.]+\\(.+?\\)\\s+at \\Q" + hookMethodName + "\\E\\(.+?\\)\\s+");
  }
}
