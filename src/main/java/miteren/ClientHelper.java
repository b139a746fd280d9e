/*
 * Keeps client rendering state for a Minecraft Forge mod in static fields, set up by a static
 * initializer that must run on the thread named "Client thread". initRenderGlobal builds a grid of
 * WorldRenderer objects that repositionRenderers scrolls with the viewer. updateOcclusionFlags
 * walks that grid breadth-first from the camera chunk, either on the calling thread or as an
 * executor task that is awaited before the grid is next touched; renderFrame and isBoxOccluded
 * then use the resulting marks to skip entities. updateChunkRenderers rebuilds queued renderers
 * within a time budget taken from a histogram of past build times. Atlas stitching packs animated
 * sprites into one block, whose uploads are captured in memory and pushed once per render tick.
 */
package miteren;

import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.registry.GameData;
import cpw.mods.fml.relauncher.Side;

import java.awt.Point;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.EntitySorter;
import net.minecraft.client.renderer.GLAllocation;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.RenderGlobal;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.WorldRenderer;
import net.minecraft.client.renderer.culling.ClippingHelper;
import net.minecraft.client.renderer.culling.ClippingHelperImpl;
import net.minecraft.client.renderer.culling.ICamera;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.Stitcher;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.client.renderer.texture.TextureUtil;
import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.shader.TesselatorVertexState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.init.Blocks;
import net.minecraft.profiler.Profiler;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.EmptyChunk;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;
import net.minecraftforge.client.MinecraftForgeClient;

import org.apache.commons.lang3.mutable.MutableInt;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.ARBOcclusionQuery;
import org.lwjgl.opengl.ATIMeminfo;
import org.lwjgl.opengl.EXTTextureFilterAnisotropic;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.NVXGpuMemoryInfo;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector4f;

public class ClientHelper implements WorldHolder {

	/**
	 * Build times are counted in buckets 1 << 14 = 16384 ns wide; rebuildRenderer divides by that
	 * width, and computeTimeBudget shifts a bucket index back into nanoseconds with these bits.
	 */
	private static final long BUILD_TIME_BUCKET_BITS = 14;

	/**
	 * Read from the same config entry as enableCullingTweaks. When set, updateChunkRenderers drops
	 * empty renderers from the update list and every rebuild stores a visibility mask in FCe.
	 */
	private static boolean cullingTweaksEnabled;
	private static int chunkSizeBits;
	/**
	 * The entity and block entity counters are written by renderFrame and read only by
	 * getEntityStatsString. Pass 0 writes the plain counters and pass 1 writes the ...Other ones.
	 */
	private static int renderedEntities;
	private static int visibleEntities;
	private static int renderedEntitiesOther;
	private static int visibleEntitiesOther;
	private static int loadedEntities;
	private static int totalTileEntities;
	private static int renderedTileEntities;
	private static int visibleTileEntities;
	private static int renderedTileEntitiesOther;
	private static int visibleTileEntitiesOther;
	/**
	 * Reset on pass 0 of renderFrame. It is incremented each time isBoxOccluded rejects a box
	 * through the renderer grid rather than through the frustum test, so it totals both passes of
	 * a frame.
	 */
	private static int frustumCulledCount;
	/**
	 * Indexed by raw block id below MiteRenHooks.maxBlockId. Entry 0 is never written by
	 * fillOpaqueBlocks, so it stays false.
	 */
	private static boolean[] opaqueBlocks;
	/**
	 * Has 1024 buckets, and the last one also takes every build slower than that range. Together
	 * with chunkRebuildSamples it yields the percentile that computeTimeBudget returns.
	 */
	private static long[] chunkBuildTimeHistogram;
	private static long chunkRebuildSamples;
	private static long clearTopMask;
	private static long clearBottomMask;
	/**
	 * After each updateChunkRenderers call this holds the nanoseconds the call took, or 0 when
	 * nothing was queued.
	 */
	private static AtomicLong updateTimeMetric;
	/**
	 * Keyed by World; each value is a list of RenderGlobalRef, so updateChunkReferences can find
	 * every renderer grid that shows a world. Because the keys are weak, an otherwise unreferenced
	 * World drops out of the map.
	 */
	private static Map renderGlobalsByWorld;
	/**
	 * Holds one RenderGlobalRef per RenderGlobal, reused across initRenderGlobal calls, so its
	 * allocatedSize remembers how many display lists and queries already exist.
	 */
	private static Map renderGlobalRefs;
	/**
	 * The end time of the previous updateChunkRenderers call. It is combined with the entity
	 * renderer's own timestamp to place the next frame deadline.
	 */
	private static long lastRenderTime;
	/**
	 * Holds one AtlasTextureState per stitched TextureMap. onAtlasStitch creates them, and only
	 * while animations are enabled.
	 */
	private static Map textureAtlasStates;
	/**
	 * Sprites handed to registerSprite collect here; the next onAtlasStitch drains and packs them.
	 */
	private static List pendingSprites;
	/**
	 * Per DynamicTexture, the spare GL texture id that setupDynamicTexture swaps with the
	 * texture's own id. A value of -1 means the spare is not allocated yet.
	 */
	private static Map dynamicTextureIds;
	/**
	 * Set around the nested uploads in uploadTextureData and updateTextureAtlases. While it is
	 * set, uploadTextureData returns false without rerouting anything.
	 */
	private static boolean uploadingTexture;
	private static int currentColor;
	/**
	 * Holds the async cull task submitted by the last updateOcclusionFlags call. awaitPendingTask
	 * has to run before anything reads, moves or rebuilds the renderer grid.
	 */
	private static Future pendingTask;
	/**
	 * Free GPU memory in bytes, measured only when the buffering mode is auto. onAtlasStitch turns
	 * buffered updates on while the atlas data fits in 3/8 of it.
	 */
	private static long textureMemoryBudget;
	private static boolean useBufferedTextureUpdates;
	private static TriState bufferTextureMode;
	/**
	 * Non-null only while prepareAtlasSprites ticks the animated sprites of an atlas. During that
	 * time uploadTextureData copies their frames into this state's mip arrays instead of sending
	 * them to GL.
	 */
	private static AtlasTextureState currentAtlasState;
	/**
	 * Maps an 8-bit channel value to linear light with exponent 2.2. averageChannel sums four
	 * entries and converts the mean back with exponent 1/2.2.
	 */
	private static float[] gammaToLinear;
	/**
	 * Read from the system property miteren.distantWrsPerPass. The distant-renderer array in
	 * updateChunkRenderers has max(16, this) slots, so values below 16 change nothing.
	 */
	private static int distantRendersPerPass;

	/**
	 * Called once per frame before drawing. In async mode it first waits for the previous task, so
	 * the marks used this frame are the ones that task wrote into bit 128 of FCv. In a shadow pass
	 * no traversal runs, and every renderer whose func_78906_e is false is marked.
	 */
	public static void updateOcclusionFlags(RenderGlobal rg, ICamera frustum) {
		// Resets the per-renderer flags, then collects the visible renderers
		// either on the executor or directly.

		if (FrustumFields.asyncCulling) awaitPendingTask();

		WorldRenderer[] wrArray = rg.field_72765_l;

		boolean isShadowPass = !MiteRenHooks.shadersModLoaded ? false : Errors.readBoolean(ReflectedFields.shadowPassField);
		for (WorldRenderer wr : wrArray) {
			// Renderer origins must sit on 16-block boundaries, so that >> 4 turns them into exact
			// chunk indices for toIndex and the node packing.
			assertTrue((wr.field_78923_c & 15) == 0);
			assertTrue((wr.field_78920_d & 15) == 0);
			assertTrue((wr.field_78921_e & 15) == 0);
			if (isShadowPass) {
				// In a shadow pass the mark depends only on func_78906_e, and FCv is left
				// untouched.
				wr.field_78927_l = !wr.func_78906_e();
			} else if (!FrustumFields.asyncCulling) {
				// Synchronous mode clears the mark and every FCv bit, so the traversal below
				// starts with no side visited.
				wr.field_78927_l = false;
				wr.FCv = 0;
			} else {
				// The mark is taken from bit 128 before the reset on the next line wipes it. Bit
				// 64 is then rebuilt from func_78906_e for the task to read.
				wr.field_78927_l = (wr.FCv & 128) != 0;
				// Clear all bits except the one indicating whether the chunk is empty.
				wr.FCv = (byte) (wr.func_78906_e() ? 64 : 0);
			}
		}

		if (!isShadowPass) {
			if (FrustumFields.asyncCulling) {
				MiteRenLoader core = CoreTransformer.getInstance();
				// The task receives the same array that the render code uses. repositionRenderers,
				// initRenderGlobal and the next call here all await it before changing the grid.
				AsyncCullTask task = new AsyncCullTask(rg, frustum, wrArray);
				pendingTask = core.executor.submit(task);
			} else {
				collectVisibleRenderers(rg, frustum, wrArray);
			}
		}

		if (MiteRenHooks.wireframe) {
			// Wireframe rendering.
			GL11.glPolygonMode(GL11.GL_FRONT_AND_BACK, GL11.GL_LINE);
			GL11.glTexEnvi(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_ADD);
		}
	}

	/**
	 * Works in chunk units. The grid starts at the chunk of wrArray[0], is chunkCountX wide in
	 * both X and Z, and is chunkCountY high. The method seeds a queue of packed nodes and hands it
	 * to traverseRenderGraph, which marks and collects the renderers it reaches.
	 */
	private static void collectVisibleRenderers(RenderGlobal rg, ICamera frustum, WorldRenderer[] wrArray) {
		// The camera position comes from the frustum by reflection and is floored before shifting.
		// For example, -0.5 floors to -1, and -1 >> 4 = -1, so negative positions land in the
		// right chunk.
		int cameraChunkX = Errors.floor(Errors.readDoubleField(FrustumFields.cameraXField, frustum)) >> 4;
		int cameraChunkY = Errors.floor(Errors.readDoubleField(FrustumFields.cameraYField, frustum)) >> 4;
		int cameraChunkZ = Errors.floor(Errors.readDoubleField(FrustumFields.cameraZField, frustum)) >> 4;

		int minChunkX = wrArray[0].field_78923_c >> 4;
		int minChunkY = wrArray[0].field_78920_d >> 4;
		int minChunkZ = wrArray[0].field_78921_e >> 4;

		int chunkCountX = rg.field_72766_m;
		int chunkCountY = rg.field_72763_n;

		LongRingBuffer queue = new LongRingBuffer();
		// There are three cases. A camera inside the grid gives one seed; a camera above or below
		// it seeds a whole layer. A camera outside in X or Z collects nothing, so in synchronous
		// mode every mark stays cleared.
		if (cameraChunkX >= minChunkX && cameraChunkX < minChunkX + chunkCountX &&
				cameraChunkY >= minChunkY && cameraChunkY < minChunkY + chunkCountY &&
				cameraChunkZ >= minChunkZ && cameraChunkZ < minChunkZ + chunkCountX) {
			// Side 6 marks a seed that has no entry face. It counts as entered through all faces,
			// and its exits come from foldSideMask.
			queue.push(packRenderNode(cameraChunkX, cameraChunkY, cameraChunkZ, 6));
		} else if (cameraChunkX >= minChunkX && cameraChunkX < minChunkX + chunkCountX &&
				cameraChunkZ >= minChunkZ && cameraChunkZ < minChunkZ + chunkCountX) {
			// The camera is above or below the chunk area.
			int boundaryY;
			int boundaryDirection;
			// A camera below the grid seeds the bottom layer as entered through its -y face (side
			// 2); a camera above seeds the top layer through +y (side 3). For example, with
			// minChunkY 0 and 16 layers, a camera above gives boundaryY 15.
			if (cameraChunkY < minChunkY) {
				boundaryY = minChunkY;
				boundaryDirection = 2;
			} else {
				boundaryY = minChunkY + chunkCountY - 1;
				boundaryDirection = 3;
			}
			for (int x = minChunkX; x < minChunkX + chunkCountX; ++x) {
				for (int z = minChunkZ; z < minChunkZ + chunkCountX; ++z) {
					queue.push(packRenderNode(x, boundaryY, z, boundaryDirection));
				}
			}
		} else {
			// The camera is horizontally outside the chunk area.
			return;
		}

		List visibleRenderers = new ArrayList(128);
		traverseRenderGraph(queue, wrArray, minChunkX, minChunkY, minChunkZ, chunkCountX, chunkCountY, cameraChunkX, cameraChunkY, cameraChunkZ, frustum, visibleRenderers);

		// With advancedCulling, the breadth-first result is thinned further by a line-of-sight
		// search per renderer from the camera's renderer. This step also releases the mouse grab.
		if (MiteRenHooks.advancedCulling) {
			Mouse.setGrabbed(false);
			cullOccludedRenderers(rg, visibleRenderers, cameraChunkX, cameraChunkY, cameraChunkZ);
		}
	}

	/**
	 * Draws entities and block entities for the current Forge render pass, which must be 0 or 1,
	 * then stores the counts for getEntityStatsString.
	 */
	public static void renderFrame(RenderGlobal rg, EntityLivingBase view, ICamera frustum, float timeOffset) {
		int pass = MinecraftForgeClient.getRenderPass();
		if (pass != 0 && pass != 1) {
			throw new IllegalStateException("invalid render pass: " + pass);
		}
		// initRenderGlobal sets field_72740_G to 2. The next two pass-0 calls only count it down,
		// and pass-1 calls return at once, so those frames draw nothing here.
		if (rg.field_72740_G > 0) {
			if (pass == 0) rg.field_72740_G--;
			return;
		}
		Profiler profiler = rg.field_72769_h.field_72984_F;
		profiler.func_76320_a("prepare");

		Minecraft mc = Minecraft.func_71410_x();
		TileEntityRendererDispatcher.field_147556_a.func_147542_a(rg.field_72769_h, mc.func_110434_K(), mc.field_71466_p, mc.field_71451_h, timeOffset);
		RenderManager.field_78727_a.func_147938_a(rg.field_72769_h, mc.func_110434_K(), mc.field_71466_p, mc.field_71451_h, mc.field_147125_j, mc.field_71474_y, timeOffset);

		// The viewer position is interpolated as prev + (current - prev) * timeOffset; for
		// example, prev 10, current 12 and offset 0.25 give 10.5. Both dispatchers receive the
		// same position.
		double posX = view.field_70169_q + (view.field_70165_t - view.field_70169_q) * timeOffset;
		double posY = view.field_70167_r + (view.field_70163_u - view.field_70167_r) * timeOffset;
		double posZ = view.field_70166_s + (view.field_70161_v - view.field_70166_s) * timeOffset;
		RenderManager.field_78725_b = TileEntityRendererDispatcher.field_147554_b = posX;
		RenderManager.field_78726_c = TileEntityRendererDispatcher.field_147555_c = posY;
		RenderManager.field_78723_d = TileEntityRendererDispatcher.field_147552_d = posZ;

		profiler.func_76318_c("global");
		mc.field_71460_t.func_78463_b(timeOffset);

		if (pass == 0) {
			frustumCulledCount = 0;
		}

		int visibleEntityCount = 0;
		int renderedEntityCount = 0;

		// Entities from field_73007_j pass only the func_145770_h check against the viewer
		// position, with no frustum or grid test. They are counted in the same totals as the main
		// entity list.
		for (Object entityObject : rg.field_72769_h.field_73007_j) {
			Entity entity = (Entity) entityObject;
			if (entity.shouldRenderInPass(pass)) {
				visibleEntityCount++;
				if (entity.func_145770_h(posX, posY, posZ)) {
					RenderManager.field_78727_a.func_147937_a(entity, timeOffset);
					renderedEntityCount++;
				}
			}
		}

		profiler.func_76318_c("entities");

		List<Entity> allEntities = rg.field_72769_h.func_72910_y();
		for (Entity entity : allEntities) {
			if (entity.shouldRenderInPass(pass)) {
				visibleEntityCount++;
				boolean visible = false;

				// An entity is drawn when func_145770_h passes and either field_70158_ak is set,
				// its box is not occluded, or field_70153_n is the local player. If that fails, a
				// leashed EntityLiving is still drawn when its holder's box is in the frustum.
				if (entity.func_145770_h(posX, posY, posZ) && (
						entity.field_70158_ak
						|| !isBoxOccluded(entity.field_70121_D, rg, frustum)
						|| entity.field_70153_n == mc.field_71439_g
				)) {
					visible = true;
				} else if (entity instanceof EntityLiving) {
					// Leashed entities are rendered if their leash holder is in view.
					EntityLiving entityLiving = (EntityLiving) entity;
					if (entityLiving.func_110167_bD() && entityLiving.func_110166_bE() != null) {
						visible = frustum.func_78546_a(entityLiving.func_110166_bE().field_70121_D);
					}
				}

				// The viewer itself is skipped unless field_74320_O is non-zero or func_70608_bn
				// is true. An entity whose column at y = 0 fails func_72899_e is never drawn.
				if (visible && (view != entity || mc.field_71474_y.field_74320_O != 0 || view.func_70608_bn())
						&& rg.field_72769_h.func_72899_e(Errors.floor(entity.field_70165_t), 0, Errors.floor(entity.field_70161_v))) {
					RenderManager.field_78727_a.func_147937_a(entity, timeOffset);
					renderedEntityCount++;
				}
			}
		}

		mc.field_71441_e.field_72984_F.func_76318_c("blockentities");
		RenderHelper.func_74519_b();
		int visibleBlockEntityCount = 0;
		int renderedBlockEntityCount = 0;

		List<TileEntity> tileEntities = rg.field_147598_a;
		for (TileEntity tile : tileEntities) {
			if (tile.shouldRenderInPass(pass)) {
				visibleBlockEntityCount++;
				// A block entity is drawn when func_145835_a is below func_145833_n and its render
				// box passes isBoxOccluded. Only block entities that take part in this pass are
				// tested or counted.
				if (!(tile.func_145835_a(posX, posY, posZ) >= tile.func_145833_n()) && !isBoxOccluded(tile.getRenderBoundingBox(), rg, frustum)) {
					TileEntityRendererDispatcher.field_147556_a.func_147544_a(tile, timeOffset);
					renderedBlockEntityCount++;
				}
			}
		}

		mc.field_71460_t.func_78483_a(timeOffset);
		profiler.func_76319_b();

		// Pass 0 fills the main counters and the loaded totals, and pass 1 fills the ...Other
		// counters. One call of each pass therefore completes the stats line.
		if (pass == 0) {
			loadedEntities = allEntities.size();
			visibleEntities = visibleEntityCount;
			renderedEntities = renderedEntityCount;
			totalTileEntities = tileEntities.size();
			visibleTileEntities = visibleBlockEntityCount;
			renderedTileEntities = renderedBlockEntityCount;
		} else {
			visibleEntitiesOther = visibleEntityCount;
			renderedEntitiesOther = renderedEntityCount;
			visibleTileEntitiesOther = visibleBlockEntityCount;
			renderedTileEntitiesOther = renderedBlockEntityCount;
		}
	}

	public static long getClearBottomMask() {
		return clearBottomMask;
	}

	/**
	 * Returns 4, the value numberOfTrailingZeros(16) gave in the static initializer.
	 */
	public static int getChunkShift() {
		return chunkSizeBits;
	}

	/**
	 * Holds the same config value as cullingTweaksEnabled, read a second time in the static
	 * initializer.
	 */
	static final boolean enableCullingTweaks;
	/**
	 * The shared Tessellator used by flushTessellator and setColor. It is a separate instance from
	 * Tessellator.field_78398_a, which renderDebugBoxes uses.
	 */
	public static final Tessellator tessellator;
	public static int lastBoundTexture;
	public static long[] noSamples;

	static {
		float[] lookupTable = new float[256];
		for (int i = 0; i < 256; ++i) {
			// Example: i = 128 gives (128/255)^2.2 ≈ 0.22, so a stored mid-gray carries about a
			// fifth of full light.
			lookupTable[i] = (float) Math.pow(i / 255.0, 2.2);
		}
		gammaToLinear = lookupTable;

		enableCullingTweaks = CoreTransformer.getInstance().getConfig().getEntry("transparent tweaks", "enableCullingTweaks").getBoolean();

		// Class initialization must happen on the thread named "Client thread" unless
		// ReflectionHandles.assertionsDisabled is set.
		if (!ReflectionHandles.assertionsDisabled && !Thread.currentThread().getName().equals("Client thread")) {
			throw new AssertionError();
		}

		TriState mode;
		// Buffered updates are off when animations are disabled or the system property
		// miteren.disable.aat is set. Otherwise the config value is either "auto" or a boolean.
		if (!ReflectionHandles.disableAnimations && System.getProperty("miteren.disable.aat") == null) {
			ConfigEntry entry = CoreTransformer.getInstance().getConfig().getEntry("transparent tweaks", "bufferTextureUpdates");
			mode = entry.value.equalsIgnoreCase("auto") ? TriState.Auto : Errors.toTriState(entry.getBoolean());
			// Free GPU memory is queried only in auto mode. The NVX extension is checked first and
			// the ATI figures second; each KiB value is multiplied by 1024 to give bytes.
			if (mode.isAuto()) {
				Set glExtensions = getGlExtensions();
				if (glExtensions.contains("GL_NVX_gpu_memory_info")) {
					// GPU_MEMORY_INFO_CURRENT_AVAILABLE_VIDMEM_NVX, in KiB
					textureMemoryBudget = 1024L * GL11.glGetInteger(NVXGpuMemoryInfo.GL_GPU_MEMORY_INFO_CURRENT_AVAILABLE_VIDMEM_NVX);
				} else if (glExtensions.contains("GL_ATI_meminfo")) {
					// VBO, texture and renderbuffer free memory, in KiB
					textureMemoryBudget = 1024L * (GL11.glGetInteger(ATIMeminfo.GL_VBO_FREE_MEMORY_ATI) + GL11.glGetInteger(ATIMeminfo.GL_TEXTURE_FREE_MEMORY_ATI) + GL11.glGetInteger(ATIMeminfo.GL_RENDERBUFFER_FREE_MEMORY_ATI));
				} else {
					// Without either extension, a budget of 1 GiB is assumed.
					textureMemoryBudget = 1024L * 1024L * 1024L;
				}
			}
		} else {
			mode = TriState.False;
		}
		bufferTextureMode = mode;
		uploadingTexture = false;

		dynamicTextureIds = new HashMap();
		textureAtlasStates = new HashMap();
		pendingSprites = new ArrayList();

		renderGlobalsByWorld = new WeakHashMap();
		renderGlobalRefs = new WeakHashMap();

		// Filled from the block registry during class initialization. initRenderGlobal and
		// initOpaqueBlocks later refill the same array in place.
		opaqueBlocks = createOpaqueBlockTable();

		// Each mask holds its argument copied into the 6-bit group of every bit set in that
		// argument; see buildSideMask.
		clearTopMask = buildSideMask(59);
		clearBottomMask = buildSideMask(55);

		chunkSizeBits = Integer.numberOfTrailingZeros(16);
		chunkRebuildSamples = 0L;
		// The 1024 buckets match the cap of 1023 on the bucket index in rebuildRenderer.
		chunkBuildTimeHistogram = new long[1024];
		updateTimeMetric = CounterRegistry.counter("wrUpdateTime");

		cullingTweaksEnabled = CoreTransformer.getInstance().getConfig().getEntry("transparent tweaks", "enableCullingTweaks").getBoolean();

		// A property value that is not an integer makes Integer.valueOf throw, which fails class
		// initialization.
		distantRendersPerPass = Integer.valueOf(System.getProperty("miteren.distantWrsPerPass", "2"));

		noSamples = new long[0];
		lastBoundTexture = -1;
		tessellator = new Tessellator();
	}

	private static boolean[] createOpaqueBlockTable() {
		boolean[] result = new boolean[MiteRenHooks.maxBlockId];
		fillOpaqueBlocks(result);
		return result;
	}

	/**
	 * Ids with no registered block stay false; func_149662_c decides all the others.
	 */
	private static void fillOpaqueBlocks(boolean[] table) {
		for (int i = 1; i < MiteRenHooks.maxBlockId; ++i) {
			Block b = GameData.getBlockRegistry().getRaw(i);
			table[i] = b != null && b.func_149662_c();
		}
	}

	/**
	 * Computes a world-space bounding box of the view frustum, minimum x, y, z into FCa0..FCa2 and
	 * maximum into FCa3..FCa5. It does this by inverting the clip matrix held in field_78554_d.
	 * isBoxInFrustum uses the box as a cheap first rejection.
	 */
	public static void extractFrustumBounds(ClippingHelperImpl frustum) {
		float[] m = frustum.field_78554_d;

		Matrix4f clipMatrix = new Matrix4f();
		// The 16 floats are copied in array order into m00 through m33.
		clipMatrix.m00 = m[0];
		clipMatrix.m01 = m[1];
		clipMatrix.m02 = m[2];
		clipMatrix.m03 = m[3];
		clipMatrix.m10 = m[4];
		clipMatrix.m11 = m[5];
		clipMatrix.m12 = m[6];
		clipMatrix.m13 = m[7];
		clipMatrix.m20 = m[8];
		clipMatrix.m21 = m[9];
		clipMatrix.m22 = m[10];
		clipMatrix.m23 = m[11];
		clipMatrix.m30 = m[12];
		clipMatrix.m31 = m[13];
		clipMatrix.m32 = m[14];
		clipMatrix.m33 = m[15];

		clipMatrix.invert();

		// The bounds start at +infinity and -infinity, so the first corner sets all six.
		frustum.FCa0 = Double.POSITIVE_INFINITY;
		frustum.FCa1 = Double.POSITIVE_INFINITY;
		frustum.FCa2 = Double.POSITIVE_INFINITY;
		frustum.FCa3 = Double.NEGATIVE_INFINITY;
		frustum.FCa4 = Double.NEGATIVE_INFINITY;
		frustum.FCa5 = Double.NEGATIVE_INFINITY;

		// Transform the corners of the clip space cube back into world space.
		Vector4f p = new Vector4f();
		for (int i = 0; i < 8; i++) {
			// Bits 0, 1 and 2 of i pick -1 or +1 for x, y and z, which covers all eight corners of
			// the clip cube; for example, i = 5 gives (1, -1, 1).
			p.set(((i & 0x1) << 1) - 1, (i & 0x2) - 1, ((i & 0x4) >> 1) - 1, 1.0F);
			Matrix4f.transform(clipMatrix, p, p);
			// Dividing by w undoes the projection; the box is the min and max over the eight
			// results.
			p.x /= p.w;
			p.y /= p.w;
			p.z /= p.w;

			if (p.x < frustum.FCa0)
				frustum.FCa0 = p.x;
			if (p.y < frustum.FCa1)
				frustum.FCa1 = p.y;
			if (p.z < frustum.FCa2)
				frustum.FCa2 = p.z;
			if (p.x > frustum.FCa3)
				frustum.FCa3 = p.x;
			if (p.y > frustum.FCa4)
				frustum.FCa4 = p.y;
			if (p.z > frustum.FCa5)
				frustum.FCa5 = p.z;
		}
	}

	public static boolean isBoxInFrustum(ClippingHelper frustum, double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
		if (minX > frustum.FCa3
				|| maxX < frustum.FCa0
				|| minY > frustum.FCa4
				|| maxY < frustum.FCa1
				|| minZ > frustum.FCa5
				|| maxZ < frustum.FCa2) {
			// Box is definitely outside the frustum.
			return false;
		}

		int j;
		// For each of the six planes, max(a*min, a*max) per axis finds the box corner furthest
		// along the normal. If even that corner has distance ≤ 0, the whole box is behind the
		// plane. Example: normal (1, 0, 0), d = -5 and box x 0..3 give 3 - 5 = -2, so the box is
		// rejected.
		for (j = 0; j < 6; j++) {
			float[] frustumPlane = frustum.field_78557_a[j];
			// Calculate the maximum point value in direction of the plane normal.
			double maxPlaneDistance =
					Math.max(frustumPlane[0] * minX, frustumPlane[0] * maxX) +
							Math.max(frustumPlane[1] * minY, frustumPlane[1] * maxY) +
							Math.max(frustumPlane[2] * minZ, frustumPlane[2] * maxZ) +
							frustumPlane[3];
			if (maxPlaneDistance <= 0) {
				return false;
			}
		}
		// We did not find any frustum plane for which all the box points would be behind the plane.
		// -> The box is somewhere inside or intersecting the frustum.
		return true;
	}

	/**
	 * A public entry to the synchronous traversal for callers that supply their own array. Unlike
	 * updateOcclusionFlags, it does not reset the marks or FCv first.
	 */
	public static void processRenderers(RenderGlobal rg, ICamera camera, WorldRenderer[] renderers) {
		collectVisibleRenderers(rg, camera, renderers);
	}

	/**
	 * Frees the spare GL textures this class made for a texture. An atlas buffer is deleted and
	 * its id set to -1, so allocateAtlasTexture creates a new one on demand. A dynamic texture's
	 * entry is removed from the map entirely.
	 */
	public static void onTextureDelete(AbstractTexture texture) {
		if (texture instanceof TextureMap) {
			TextureMap atlas = (TextureMap) texture;
			AtlasTextureState state = (AtlasTextureState) textureAtlasStates.get(atlas);
			if (state != null && state.textureId >= 0) {
				int texId = state.textureId;
				GL11.glDeleteTextures(texId);
				state.textureId = -1;
			}
		} else if (texture instanceof DynamicTexture) {
			DynamicTexture dt = (DynamicTexture) texture;
			MutableInt bufferedId = (MutableInt) dynamicTextureIds.remove(dt);
			if (bufferedId != null && bufferedId.getValue() >= 0) {
				GL11.glDeleteTextures(bufferedId.getValue());
			}
		}
	}

	/**
	 * While each animated sprite's func_94219_l runs, currentAtlasState points at the atlas state,
	 * so uploadTextureData copies the frames into memory. updateTextureAtlases uploads the result
	 * later. For an atlas without state, currentAtlasState is null, and uploads go down the other
	 * branch.
	 */
	public static void prepareAtlasSprites(TextureMap atlas) {
		if (ReflectionHandles.disableAnimations) {
			return;
		}
		AtlasTextureState state = (AtlasTextureState) textureAtlasStates.get(atlas);
		List<TextureAtlasSprite> pending = (List<TextureAtlasSprite>) Errors.readField(ReflectionHandles.animatedSpritesField, atlas);
		currentAtlasState = state;
		for (TextureAtlasSprite spr : pending) {
			spr.func_94219_l();
		}
		currentAtlasState = null;
	}

	/** Does nothing; calling it triggers the static initializer. */
	public static void initialize() {
	}

	/**
	 * Rebuilds renderers queued in field_72767_j. Distant renderers go into a small sorted array
	 * and near ones into a list. Marked near ones are rebuilt unconditionally, one more is forced,
	 * and further ones are rebuilt while the clock is under the deadline minus a typical build
	 * time. Rebuilt and discarded entries are then compacted out. With isFrameUpdate set, distant
	 * renderers are not collected at all.
	 */
	public static boolean updateChunkRenderers(RenderGlobal rg, EntityLivingBase entity, boolean isFrameUpdate) {
		long timeMarker = System.nanoTime();
		List<WorldRenderer> chunksToUpdate = rg.field_72767_j;
		int size = chunksToUpdate.size();
		if (size == 0) {
			updateTimeMetric.set(0L);
			return true;
		}

		Comparator comparator = new RendererDistanceComparator(entity);

		// Keeps the nearest distant renderers, the nearest one last, without
		// sorting the full renderer list.
		WorldRenderer[] distantRenderers = new WorldRenderer[Math.max(16, distantRendersPerPass)];
		Profiler profiler = Minecraft.func_71410_x().field_71441_e.field_72984_F;
		ArrayList<WorldRenderer> withinConstantUpdateDistance = null;

		boolean listChanged = false;

		profiler.func_76320_a("nearChunksSearch");

		for (int index = 0; index < size; ++index) {
			WorldRenderer wr = chunksToUpdate.get(index);
			// Every queued renderer must have field_78939_q set. rebuildRenderer and resetRenderer
			// clear that flag, which is what lets the cleanup pass drop them.
			if (!EntityRendererFields.assertionsOff && !wr.field_78939_q) {
				throw new AssertionError();
			}

			// Empty renderers are filtered out here.
			if (cullingTweaksEnabled) {
				// A renderer with no chunk in FCc is skipped and stays queued. If its 16-block
				// section storage is missing or func_76663_a reports true, it is reset, nulled in
				// place and compacted away later.
				if (wr.FCc == null) {
					continue;
				}
				ExtendedBlockStorage storage = wr.FCc.func_76587_i()[wr.field_78920_d >> 4];
				if (storage == null || storage.func_76663_a()) {
					resetRenderer(wr, rg);
					chunksToUpdate.set(index, null);
					listChanged = true;
					continue;
				}
			}

			// A renderer whose func_78912_a value exceeds 272 counts as distant; all others go
			// into the near list.
			if (wr.func_78912_a(entity) > 272.0F) {
				if (!isFrameUpdate) {
					int i;
					// This is a sorted insert into a fixed array. Example: with slots [A, B, C, D]
					// and wr comparing above A and B but not C, i stops at 2 and becomes 1. B then
					// moves to slot 0, dropping A, and wr takes slot 1. A renderer that does not
					// beat slot 0 of a full array is discarded.
					for (i = 0; i < distantRenderers.length && (distantRenderers[i] == null || comparator.compare(distantRenderers[i], wr) < 0); ++i) {
					}
					--i;
					if (i >= 0) {
						for (int j = 1; j <= i; ++j) {
							distantRenderers[j - 1] = distantRenderers[j];
						}
						distantRenderers[i] = wr;
					}
				}
			} else {
				if (withinConstantUpdateDistance == null) {
					withinConstantUpdateDistance = new ArrayList<WorldRenderer>();
				}
				withinConstantUpdateDistance.add(wr);
			}
		}

		// The first insertion always lands in the last slot, so that slot is filled exactly when
		// any distant renderer was found. distantCount is then the full length, and the rebuild
		// loop stops at the first empty slot.
		int distantCount = distantRenderers[distantRenderers.length - 1] != null ? distantRenderers.length : 0;
		int closeCount = 0;

		if (withinConstantUpdateDistance != null) {
			if (withinConstantUpdateDistance.size() > 1) {
				Collections.sort(withinConstantUpdateDistance, comparator);
			}

			profiler.func_76318_c("close-wrs");

			// Walking from the end of the sorted list, renderers with field_78927_l set are
			// rebuilt at once, regardless of time. The first unmarked one ends the walk, and
			// closeCount keeps it and everything before it. Example: marks [F, T, F, T, T] →
			// indices 4 and 3 are rebuilt, and closeCount becomes 3.
			for (int index = withinConstantUpdateDistance.size() - 1; index >= 0; --index) {
				WorldRenderer wr = withinConstantUpdateDistance.get(index);
				if (!wr.field_78927_l) {
					closeCount = index + 1;
					break;
				}
				rebuildRenderer(wr, entity);
			}
			listChanged = true;
		}

		profiler.func_76318_c("forced-wrs");

		// One more renderer is rebuilt on every call even when no time is left: the next near one
		// if any remain, otherwise the nearest distant one.
		if (closeCount > 0) {
			rebuildRenderer(withinConstantUpdateDistance.get(closeCount - 1), entity);
			--closeCount;
		} else if (distantCount > 0) {
			rebuildRenderer(distantRenderers[distantCount - 1], entity);
			--distantCount;
			listChanged = true;
		}

		// Rebuild as many renderers as is allowed by the time limit.
		profiler.func_76318_c("extra-wrs");

		Minecraft mc = Minecraft.func_71410_x();

		long renderFinishTimeLimit;
		int fpsLimit = mc.field_71474_y.field_74350_i;
		// With field_74350_i = 0 the deadline is 0, so the budgeted loops below rebuild nothing.
		// Otherwise the deadline is one frame period after timeMarker (e.g. 1e9 / 60 ≈ 16.7 ms).
		// It moves earlier by how far the entity renderer's timestamp lies past lastRenderTime.
		if (fpsLimit == 0) {
			renderFinishTimeLimit = 0L;
		} else {
			long lastT = Errors.readLongField(EntityRendererFields.entityRendererField, mc.field_71460_t);
			renderFinishTimeLimit = 1000000000L / fpsLimit
					- (lastT - lastRenderTime) + timeMarker;
		}

		// No new build is started once less than a typical build time remains before the deadline,
		// using the estimate from computeTimeBudget.
		long timeBudget = renderFinishTimeLimit - computeTimeBudget();

		for (; closeCount > 0 && System.nanoTime() < timeBudget; --closeCount) {
			rebuildRenderer(withinConstantUpdateDistance.get(closeCount - 1), entity);
		}

		WorldRenderer wr;
		// Distant renderers are rebuilt nearest first, from the end of the array, stopping at the
		// first empty slot.
		for (; distantCount > 0 && System.nanoTime() < timeBudget && (wr = distantRenderers[distantCount - 1]) != null; --distantCount) {
			rebuildRenderer(wr, entity);
		}

		if (listChanged) {
			// As a final step, remove the updated renderers from the list.
			profiler.func_76318_c("cleanup");

			// The in-place compaction keeps entries that are non-null and still have field_78939_q
			// set, preserving their order. The stale tail is then removed starting from the end.
			int write = 0;
			for (int read = 0; read < size; ++read) {
				WorldRenderer current = chunksToUpdate.get(read);
				if (current != null && current.field_78939_q) {
					if (write != read) {
						chunksToUpdate.set(write, current);
					}
					++write;
				}
			}

			profiler.func_76318_c("trim");
			for (int i = size - 1; i >= write; --i) {
				chunksToUpdate.remove(i);
			}
		}

		profiler.func_76319_b();

		lastRenderTime = System.nanoTime();
		updateTimeMetric.set(lastRenderTime - timeMarker);
		return true;
	}

	/**
	 * func_147892_a does the build. Clearing field_78939_q afterwards is what makes the cleanup
	 * pass drop the renderer.
	 */
	private static void rebuildRenderer(WorldRenderer wr, EntityLivingBase entity) {
		long startTime = System.nanoTime();
		wr.func_147892_a(entity);

		if (cullingTweaksEnabled) {
			wr.FCe = computeVisibilityMask(wr);
		}

		wr.field_78939_q = false;

		// Example: 50,000 ns / 16384 gives bucket 3. Anything slower than about 16.8 ms lands in
		// bucket 1023.
		int bucket = Math.min((int) ((System.nanoTime() - startTime) / 16384L), 1023);
		chunkBuildTimeHistogram[bucket]++;
		++chunkRebuildSamples;
	}

	/**
	 * Returns the upper edge of the bucket at which the slowest fifth of recorded builds is used
	 * up, roughly the 80th percentile. Example: 100 samples give 19 to remove; 15 in bucket 5
	 * leave 4, and 10 in bucket 3 go below 0, so the result is 4 << 14 = 65536 ns. With no samples
	 * it returns 1024 << 14 ns.
	 */
	private static long computeTimeBudget() {
		long remainingSamples = (long) (chunkRebuildSamples * 0.19999999999999996);
		for (int i = 1023; i >= 0; --i) {
			remainingSamples -= chunkBuildTimeHistogram[i];
			if (remainingSamples <= 0) {
				return ((long) (i + 1)) << BUILD_TIME_BUCKET_BITS;
			}
		}
		assertTrue(EntityRendererFields.assertionsOff);
		return 0L;
	}

	/**
	 * The renderer's chunk must match its X and Z, and baseY is its section index. Checked
	 * exceptions from ChunkVisibilityTask are rethrown unchecked.
	 */
	private static long computeVisibilityMask(WorldRenderer wr) {
		int baseY = wr.field_78920_d >> 4;
		assertTrue(wr.FCc.field_76635_g == wr.field_78923_c >> 4);
		assertTrue(wr.FCc.field_76647_h == wr.field_78921_e >> 4);
		try {
			return new ChunkVisibilityTask(wr.FCc, baseY).computeVisibility();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Zero also counts as a power of two, because highestOneBit(0) is 0.
	 */
	public static boolean isPowerOfTwo(int x) {
		return Integer.highestOneBit(x) == x;
	}

	/**
	 * Examples: 5 → 8, 8 → 8, 0 → 0.
	 */
	public static int nextPowerOfTwo(int x) {
		int highest = Integer.highestOneBit(x);
		return x == highest ? x : highest << 1;
	}

	/**
	 * The factor must be a power of two; for example, 24 with factor 8 gives true.
	 */
	public static boolean isAligned(int x, int factor) {
		return (x & (factor - 1)) == 0;
	}

	/**
	 * With a power-of-two factor, -factor clears the low bits; for example, alignDown(13, 8) = 8.
	 */
	public static int alignDown(int x, int factor) {
		return x & -factor;
	}

	/**
	 * Examples: (13, 8) → 8 + 8 = 16, (16, 8) → 16, and (0, 8) → 0, since alignDown(-1, 8) is -8.
	 */
	public static int roundUpToMultiple(int x, int factor) {
		return alignDown(x - 1, factor) + factor;
	}

	public static void requireTrue(boolean condition) {
		assertTrue(condition);
	}

	/**
	 * The name is written by reflection only when it differs from what func_94215_i returns.
	 */
	public static void setSpriteName(String name, TextureAtlasSprite sprite) {
		if (!name.equals(sprite.func_94215_i())) {
			Errors.writeField(ReflectionHandles.spriteNameField, sprite, name);
			sprite.func_94215_i();
		}
	}

	/**
	 * Unless CoreTransformer reports that plugin as loaded, this caps the render distance option
	 * at the configured maxViewDistance and lowers the current setting to that value.
	 */
	public ClientHelper() {
		if (!CoreTransformer.isModLoaded(CoreModPlugin.OptiFine)) {
			int viewDistance = Errors.checkedInt(CoreTransformer.getInstance().getConfig().getEntry("transparent tweaks", "maxViewDistance").getInt());
			GameSettings.Options.RENDER_DISTANCE.func_148263_a(viewDistance);
			if (Minecraft.func_71410_x().field_71474_y.field_151451_c > viewDistance) {
				Minecraft.func_71410_x().field_71474_y.field_151451_c = viewDistance;
			}
		}
	}

	/**
	 * Each call gives the texture the other of two GL ids, so consecutive calls alternate between
	 * them. Example: texture id 5 with spare 9 becomes 9 with spare 5, and the next call swaps
	 * back. The spare is created lazily at the texture's size with a single level.
	 */
	public static void setupDynamicTexture(DynamicTexture texture) {
		if (!ReflectionHandles.adtEnabled) {
			return;
		}
		MutableInt bufferedId = (MutableInt) dynamicTextureIds.get(texture);
		if (bufferedId == null) {
			bufferedId = new MutableInt(-1);
			dynamicTextureIds.put(texture, bufferedId);
		}
		if (bufferedId.getValue() < 0) {
			int w = Errors.readIntField(ReflectionHandles.dynamicWidthField, texture);
			int h = Errors.readIntField(ReflectionHandles.dynamicHeightField, texture);
			bufferedId.setValue(GL11.glGenTextures());
			configureTexture(bufferedId.getValue(), 0, w, h, 1.0F);
		}
		// Swap the texture's id with the buffered one.
		int actual = texture.func_110552_b();
		Errors.writeField(ReflectionHandles.textureIdField, texture, bufferedId.getValue());
		bufferedId.setValue(actual);
	}

	/**
	 * Returns null instead of calling func_147564_a when the tessellator's raw buffer index is
	 * zero or below.
	 */
	public static TesselatorVertexState getVertexState(Tessellator t, float cameraX,
		float cameraY, float cameraZ) {
		if (Errors.readIntField(TessellatorFields.rawBufferIndexField, t) <= 0) {
			return null;
		}
		return t.func_147564_a(cameraX, cameraY, cameraZ);
	}

	/**
	 * The result tells the caller whether the upload was taken over. Inside prepareAtlasSprites,
	 * data goes into the atlas state and the result is true. Otherwise, with buffered updates on
	 * and no nested upload running, an upload to a bound atlas goes into its buffer texture, but
	 * the result is false.
	 */
	public static boolean uploadTextureData(int[][] alternativeData,
		int uploadWidth,
		int uploadHeight,
		int storeOffsetX,
		int storeOffsetY,
		boolean blur,
		boolean allowAlpha) {
		boolean alternative;
		if (!ReflectionHandles.disableAnimations && currentAtlasState != null) {
			SpritePacker packer = currentAtlasState.atlas;
			int x = storeOffsetX - currentAtlasState.origin.x;
			int y = storeOffsetY - currentAtlasState.origin.y;
			// Mip levels beyond those kept in the state are dropped after a debug log.
			if (alternativeData.length > currentAtlasState.data.length) {
				CoreTransformer.getInstance().logger.debug("Texture upload data count out of range: got {}, expected {} from {}.",
						new Object[] {alternativeData.length, currentAtlasState.data.length, MiteRenHooks.callerLocation()});
				alternativeData = Arrays.copyOf(alternativeData, currentAtlasState.data.length);
			}
			// Coordinates are relative to the animated block; for example, origin (0, 256) and
			// store offset (32, 272) become (32, 16).
			copyMipLevels(alternativeData, currentAtlasState.data, x, y, uploadWidth, uploadHeight, packer.usedWidth, packer.usedHeight);
			currentAtlasState.dirty = true;
			alternative = true;
		} else {
			// Atlases are found by comparing each id with the one currently bound. When the bound
			// texture is no atlas, the loop finds nothing and the method still returns false.
			if (!uploadingTexture && useBufferedTextureUpdates) {
				int boundTextureId = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
				for (Map.Entry<TextureMap, AtlasTextureState> entry : ((Map<TextureMap, AtlasTextureState>) textureAtlasStates).entrySet()) {
					TextureMap atlas = entry.getKey();
					if (atlas.func_110552_b() != boundTextureId) {
						continue;
					}
					AtlasTextureState state = entry.getValue();
					if (alternativeData.length > state.data.length) {
						CoreTransformer.getInstance().logger.debug("Texture upload data count out of range: got {}, expected {} from {}.",
								new Object[] {alternativeData.length, state.data.length, MiteRenHooks.callerLocation()});
						alternativeData = Arrays.copyOf(alternativeData, state.data.length);
					}

					// The buffer texture is allocated the first time it is needed.
					if (state.textureId < 0) {
						allocateAtlasTexture(atlas, state);
					}

					// Upload into the buffer texture, then restore the atlas binding.
					Errors.invokeStatic(ReflectionHandles.bindTextureMethod, Integer.valueOf(state.textureId));
					uploadingTexture = true;
					TextureUtil.func_147955_a(alternativeData,
							uploadWidth, uploadHeight,
							storeOffsetX, storeOffsetY,
							blur, allowAlpha);
					uploadingTexture = false;
					Errors.invokeStatic(ReflectionHandles.bindTextureMethod, Integer.valueOf(atlas.func_110552_b()));
					break;
				}
				return false;
			}
			alternative = false;
		}

		return alternative;
	}

	/**
	 * For each atlas whose animated data changed, the whole animated block is uploaded in one
	 * call. With buffering on, the atlas first trades ids with its buffer texture, so the atlas
	 * takes the buffer and its old texture becomes the new buffer.
	 */
	private static void updateTextureAtlases() {
		for (Map.Entry<TextureMap, AtlasTextureState> entry : ((Map<TextureMap, AtlasTextureState>) textureAtlasStates).entrySet()) {
			TextureMap atlas = entry.getKey();
			AtlasTextureState state = entry.getValue();
			if (state.dirty) {
				state.dirty = false;

				if (useBufferedTextureUpdates) {
					if (state.textureId < 0) {
						allocateAtlasTexture(atlas, state);
					}

					// Swap the atlas texture with the buffer texture.
					int oldValue = atlas.func_110552_b();
					Errors.writeField(ReflectionHandles.textureIdField, atlas, state.textureId);
					state.textureId = oldValue;
				}
				Errors.invokeStatic(ReflectionHandles.bindTextureMethod, Integer.valueOf(atlas.func_110552_b()));
				uploadingTexture = true;
				TextureUtil.func_147955_a(
					state.data,
					state.atlas.usedWidth,
					state.atlas.usedHeight,
					state.origin.x,
					state.origin.y,
					false,
					false);
				uploadingTexture = false;
			}
		}
	}

	/**
	 * Blocks until the async cull task finishes. Any exception, including interruption, is
	 * rethrown wrapped in RuntimeException, and pendingTask then stays set.
	 */
	private static void awaitPendingTask() {
		if (pendingTask != null) {
			try {
				pendingTask.get();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			pendingTask = null;
		}
	}

	/**
	 * Returns true when the box is outside the frustum, or when no renderer it overlaps is both
	 * marked and has field_78915_A set. Boxes with NaN or infinite bounds, or that reach above or
	 * below the grid, are never treated as occluded. The Y index is used without an offset because
	 * the grid's lowest renderer must sit at y = 0.
	 */
	private static boolean isBoxOccluded(AxisAlignedBB bb, RenderGlobal rg,
		ICamera frustum) {
		if (!frustum.func_78546_a(bb)) {
			return true;
		}

		double sum = bb.field_72340_a + bb.field_72338_b + bb.field_72339_c
				+ bb.field_72336_d + bb.field_72337_e + bb.field_72334_f;
		if (Double.isNaN(sum) || Double.isInfinite(sum)) {
			return false;
		}

		int chunkCountX = rg.field_72766_m;
		int chunkCountY = rg.field_72763_n;

		WorldRenderer wr0 = rg.field_72765_l[0];
		int minChunkX = wr0.field_78923_c >> 4;
		assertTrue(wr0.field_78920_d == 0);
		int minChunkZ = wr0.field_78921_e >> 4;

		// X and Z chunk ranges are clamped to the grid, while Y is checked below instead. Example:
		// box x 40..70 with the grid starting at chunk 1 covers chunks 2..4, so indices 1..3.
		int x0 = Math.max((Errors.floor(bb.field_72340_a) >> 4) - minChunkX, 0);
		int y0 = Errors.floor(bb.field_72338_b) >> 4;
		int z0 = Math.max((Errors.floor(bb.field_72339_c) >> 4) - minChunkZ, 0);
		int x1 = Math.min((Errors.floor(bb.field_72336_d) >> 4) - minChunkX, chunkCountX - 1);
		int y1 = Errors.floor(bb.field_72337_e) >> 4;
		int z1 = Math.min((Errors.floor(bb.field_72334_f) >> 4) - minChunkZ, chunkCountX - 1);

		if (x1 < 0 || x0 >= chunkCountX || z1 < 0 || z0 >= chunkCountX) {
			return true;
		}
		if (y0 < 0 || y1 >= chunkCountY) {
			return false;
		}

		for (int z = z0; z <= z1; ++z) {
			for (int x = x0; x <= x1; ++x) {
				for (int y = y0; y <= y1; ++y) {
					WorldRenderer wr = rg.field_72765_l[toIndex(x, y, z, chunkCountX, chunkCountY)];
					if (wr.field_78927_l && wr.field_78915_A) {
						return false;
					}
				}
			}
		}

		++frustumCulledCount;
		return true;
	}

	/**
	 * Each queue entry is a node from packRenderNode: a chunk plus the side it was entered
	 * through, or 6 for a seed. In FCv, bits 0..5 record the sides already entered, bit 6 is the
	 * empty flag and bit 7 the visibility result in async mode.
	 */
	private static void traverseRenderGraph(LongRingBuffer queue,
		WorldRenderer[] wrArray,
		int minChunkX,
		int minChunkY,
		int minChunkZ,
		int chunkCountX,
		int chunkCountY,
		int cameraChunkX,
		int cameraChunkY,
		int cameraChunkZ,
		ICamera frustum,
		List collector) {
		// A version of Breadth-First Search algorithm.
		while (queue.head != queue.tail) {
			if (queue.head == queue.tail) {
				throw new NoSuchElementException();
			}
			long node = queue.buffer[queue.head];
			// The mask wraps the head around the ring, so buffer.length must be a power of two.
			queue.head = queue.head + 1 & queue.buffer.length - 1;

			// Decode the node.
			int chunkX = unpackX(node);
			int chunkY = (int) (node << 3 >> 51);
			int chunkZ = unpackZ(node);
			int side = (int) (node >>> 61);

			WorldRenderer wr = wrArray[toIndex(chunkX - minChunkX, chunkY - minChunkY, chunkZ - minChunkZ, chunkCountX, chunkCountY)];
			assertTrue(wr.field_78923_c >> 4 == chunkX);
			assertTrue(wr.field_78920_d >> 4 == chunkY);
			assertTrue(wr.field_78921_e >> 4 == chunkZ);

			// Check whether we were already there.
			int sideMask = (side != 6) ? (1 << side) : 63;

			// Entering through a different side is processed again, because the exits depend on
			// the entry side; only a repeat of the same side is skipped. A seed's mask of 63 makes
			// it count once for all faces.
			if ((wr.FCv & sideMask) != 0) {
				continue;
			}

			// The frustum test and collection run only on the first entry, while no side bit is
			// set yet. A renderer that fails the test is closed on all sides.
			if ((wr.FCv & 63) == 0) {
				if (!frustum.func_78546_a(wr.field_78938_r)) {
					// Mark all sides as visited.
					wr.FCv = 63;
					continue;
				}

				if (!FrustumFields.asyncCulling) {
					wr.field_78927_l = true;
				} else {
					wr.FCv |= 128;
				}

				collector.add(wr);
			}

			wr.FCv |= sideMask;

			// Only bits 0..5 of visibility are tested: bit 0 leads to -x, 1 to +x, 2 to -y, 3 to
			// +y, 4 to -z and 5 to +z. For a known entry side they come from that side's 6-bit
			// group of FCe. A non-empty renderer with field_78915_A clear is collected but not
			// passed through.
			long visibility;
			if (!FrustumFields.asyncCulling && wr.func_78906_e() || FrustumFields.asyncCulling && (wr.FCv & 64) != 0) {
				// Empty chunk: visible through every side.
				visibility = 0xFFFFFFFFFL;
			} else {
				if (!wr.field_78915_A) {
					continue;
				}
				if (side == 6) {
					visibility = foldSideMask(wr);
				} else {
					visibility = wr.FCe >>> side * 6;
				}
			}

			int dx = Math.abs(cameraChunkX - chunkX);
			int dy = Math.abs(cameraChunkY - chunkY);
			int dz = Math.abs(cameraChunkZ - chunkZ);

			// A neighbor is queued only when the exit is open, the step leads away from the camera
			// along that axis, the neighbor is inside the grid, and the step does not leave
			// through the face just entered. Continuing in the direction already travelled also
			// needs that axis to be furthest from the camera, using > for -y and -z and >=
			// elsewhere. A -x step enters its neighbor through side 1.
			if ((visibility & 1) != 0 && chunkX <= cameraChunkX && chunkX > minChunkX && side != 0 && (side != 1 || dx >= Math.max(dy, dz))) {
				queue.push(packRenderNode(chunkX - 1, chunkY, chunkZ, 1));
			}
			if ((visibility & 2) != 0 && chunkX >= cameraChunkX && chunkX < minChunkX + chunkCountX - 1 && side != 1 && (side != 0 || dx >= Math.max(dy, dz))) {
				queue.push(packRenderNode(chunkX + 1, chunkY, chunkZ, 0));
			}
			if ((visibility & 4) != 0 && chunkY <= cameraChunkY && chunkY > minChunkY && (side != 2) && (side != 3 || dy > Math.max(dx, dz))) {
				queue.push(packRenderNode(chunkX, chunkY - 1, chunkZ, 3));
			}
			if ((visibility & 8) != 0 && chunkY >= cameraChunkY && chunkY < minChunkY + chunkCountY - 1 && (side != 3) && (side != 2 || dy >= Math.max(dx, dz))) {
				queue.push(packRenderNode(chunkX, chunkY + 1, chunkZ, 2));
			}
			if ((visibility & 16) != 0 && chunkZ <= cameraChunkZ && chunkZ > minChunkZ && side != 4 && (side != 5 || dz > Math.max(dx, dy))) {
				queue.push(packRenderNode(chunkX, chunkY, chunkZ - 1, 5));
			}
			if ((visibility & 32) != 0 && chunkZ >= cameraChunkZ && chunkZ < minChunkZ + chunkCountX - 1 && side != 5 && (side != 4 || dz >= Math.max(dx, dy))) {
				queue.push(packRenderNode(chunkX, chunkY, chunkZ + 1, 4));
			}
		}
	}

	/** Packs side (3 bits), y (13 bits), z (24 bits) and x (24 bits) into a long. */
	private static long packRenderNode(int x, int y, int z, int side) {
		// Coordinates are sign-extended on unpacking. Example: x = -1 stores 0xFFFFFF, which
		// unpackX restores to -1. y must lie in -4096..4095, and x and z in -2^23..2^23-1.
		long v = (long) side << 61 | (long) (y & 0x1fff) << 48 | (long) (z & 0xffffff) << 24 | x & 0xffffff;
		assertTrue(unpackX(v) == x);
		assertTrue((int) (v << 3 >> 51) == y);
		assertTrue(unpackZ(v) == z);
		assertTrue((int) (v >>> 61) == side);
		// Clearing the top three bits must give the side-0 encoding, so the side never leaks into
		// the coordinates.
		assertTrue(side == 0 || (v & 0x1fffffffffffffffL) == packRenderNode(x, y, z, 0));
		assertTrue(side != 0 || (v & 0x1fffffffffffffffL) == v);
		return v;
	}

	/**
	 * Sign-extends bits 0..23.
	 */
	private static int unpackX(long node) {
		return (int) (node << 40 >> 40);
	}

	/**
	 * Sign-extends bits 24..47.
	 */
	private static int unpackZ(long node) {
		return (int) (node << 16 >> 40);
	}

	/**
	 * Y varies fastest, then X, then Z, so each column's renderers are contiguous;
	 * repositionRenderers copies whole columns with that. Example: sizes 5 and 16 with (x 2, y 3,
	 * z 1) give (1 * 5 + 2) * 16 + 3 = 115.
	 */
	private static int toIndex(int x, int y, int z, int sizeXZ, int sizeY) {
		assertTrue(x >= 0);
		assertTrue(y >= 0);
		assertTrue(z >= 0);
		assertTrue(x < sizeXZ);
		assertTrue(y < sizeY);
		assertTrue(z < sizeXZ);
		return (z * sizeXZ + x) * sizeY + y;
	}

	/**
	 * Unlike the assert statement, this check runs regardless of JVM flags.
	 */
	private static void assertTrue(boolean condition) {
		if (!condition) {
			throw new AssertionError();
		}
	}

	/**
	 * Returns the shared array itself, so later refills by initOpaqueBlocks or initRenderGlobal
	 * are visible through it.
	 */
	public static boolean[] getOpaqueBlocks() {
		return opaqueBlocks;
	}

	public static void initOpaqueBlocks() {
		fillOpaqueBlocks(opaqueBlocks);
	}

	public static long getClearTopMask() {
		return clearTopMask;
	}

	public static void flushTessellator() {
		if (tessellator.field_78406_i == 0) {
			// Nothing to draw.
			return;
		}
		tessellator.func_78381_a();
		tessellator.func_78382_b();

		// Reapply the current color after drawing.
		setColor(currentColor);
	}

	/** Averages four ARGB colors in linear space; with alphaTest, transparent inputs count as black and low alpha is cut to zero. */
	public static int blendColors(int c0, int c1, int c2, int c3, boolean alphaTest) {
		int alpha;
		int red;
		int green;
		int blue;
		if (alphaTest) {
			if (c0 >>> 24 == 0) {
				c0 = 0;
			}
			if (c1 >>> 24 == 0) {
				c1 = 0;
			}
			if (c2 >>> 24 == 0) {
				c2 = 0;
			}
			if (c3 >>> 24 == 0) {
				c3 = 0;
			}
			alpha = averageChannel(c0, c1, c2, c3, 24);
			red = averageChannel(c0, c1, c2, c3, 16);
			green = averageChannel(c0, c1, c2, c3, 8);
			blue = averageChannel(c0, c1, c2, c3, 0);
			// Example: one opaque input and three transparent ones average to linear 0.25, which
			// maps back to alpha 136 and is kept because it exceeds 96. Two opaque inputs give
			// 186.
			if (alpha <= 96) {
				alpha = 0;
			}
		} else {
			alpha = averageChannel(c0, c1, c2, c3, 24);
			red = averageChannel(c0, c1, c2, c3, 16);
			green = averageChannel(c0, c1, c2, c3, 8);
			blue = averageChannel(c0, c1, c2, c3, 0);
		}
		return alpha << 24 | red << 16 | green << 8 | blue;
	}

	/**
	 * Example: (0, 1, 0, -1) packs to 0x000100FF, and (byte) 0xFF unpacks to -1.
	 */
	private static int packDirectionRange(int startX, int startY, int endX, int endY) {
		// Packs four signed bytes. startX is not masked because it fills the top byte. Components
		// outside -128..127 wrap. Unpack with >> 24, << 8 >> 24, << 16 >> 24 and a byte cast.
		return (startX << 24) | ((startY & 255) << 16) | ((endX & 255) << 8) | (endY & 255);
	}

	/**
	 * Example: channel values 255, 0, 255, 0 become linear 1, 0, 1, 0 with mean 0.5. Then
	 * 0.5^(1/2.2) * 255 + 0.5 truncates to 186, where a plain average would give 127.
	 */
	private static int averageChannel(int c0, int c1, int c2, int c3, int shift) {
		return (int) (Math.pow((gammaToLinear[(c0 >> shift) & 255]
				+ gammaToLinear[(c1 >> shift) & 255]
				+ gammaToLinear[(c2 >> shift) & 255]
				+ gammaToLinear[(c3 >> shift) & 255]) * 0.25F, 0.45454545454545453) * 255.0 + 0.5);
	}

	/** Orders two 2D directions by angle; zero means equal directions. */
	private static int compareDirections(int x1, int y1, int x2, int y2) {
		// Quadrants are numbered 0..3 counterclockwise from +x: (x ≥ 0, y ≥ 0) → 0, (x < 0, y ≥ 0)
		// → 1, (x < 0, y < 0) → 2, (x ≥ 0, y < 0) → 3. A negative result means the first direction
		// comes earlier in this order.
		int quadrant1 = y1 >>> 31 << 1 | x1 >>> 31 ^ y1 >>> 31;
		int quadrant2 = y2 >>> 31 << 1 | x2 >>> 31 ^ y2 >>> 31;
		if (quadrant1 != quadrant2) {
			return quadrant1 - quadrant2;
		}
		// A direction with y = 0 lies on its quadrant's boundary: +x is the first direction of
		// quadrant 0, and -x the last of quadrant 1. That is why the quadrant's low bit picks the
		// sign.
		if (y1 == 0) {
			if (y2 == 0) {
				return 0;
			}
			return -1 + ((quadrant1 & 1) << 1);
		}
		if (y2 == 0) {
			return 1 - ((quadrant1 & 1) << 1);
		}
		// Otherwise the cross product decides. Example: (1, 1) against (1, 2) gives 1 - 2 = -1, so
		// the 45° direction comes first. Collinear directions also give 0.
		return x2 * y1 - x1 * y2;
	}

	/** Narrows the packed direction range to the range between the two given directions. */
	private static int clipDirectionRange(int range, int x1, int y1, int x2, int y2) {
		int minX = range >> 24;
		int minY = (range << 8) >> 24;
		int maxX = (range << 16) >> 24;
		int maxY = (byte) range;
		// A negative span runs from start to end without passing +x. For example, (0, 1) to (0,
		// -1) spans quadrants 0 to 3 for -3 and covers the -x half-plane. A positive span wraps
		// past +x, as (0, -1) to (0, 1) does. A zero span is treated as closed by isReachable and
		// is returned unchanged.
		int rangeSpan = compareDirections(minX, minY, maxX, maxY);
		if (rangeSpan == 0) {
			return range;
		}
		// An edge whose two directions compare equal collapses the result to a single direction,
		// which isReachable treats as closed.
		int edgeSpan = compareDirections(x1, y1, x2, y2);
		if (edgeSpan == 0) {
			return packDirectionRange(minX, minY, minX, minY);
		}

		boolean disjoint;
		// The disjointness test depends on the span signs. With neither span wrapping, the two are
		// disjoint if the edge ends before the range starts or starts after it ends; with exactly
		// one wrapping, both conditions must hold. Two wrapping spans always overlap.
		if (rangeSpan <= 0 && edgeSpan <= 0) {
			disjoint = compareDirections(x2, y2, minX, minY) <= 0 || compareDirections(x1, y1, maxX, maxY) >= 0;
		} else if (rangeSpan <= 0 || edgeSpan <= 0) {
			disjoint = compareDirections(x2, y2, minX, minY) <= 0 && compareDirections(x1, y1, maxX, maxY) >= 0;
		} else {
			disjoint = false;
		}
		if (disjoint) {
			return packDirectionRange(minX, minY, minX, minY);
		}

		// The swap moves the wrapping operand into the range position, so the mixed-sign step
		// below handles only one arrangement.
		if (edgeSpan > 0 && rangeSpan < 0) {
			int t = minX;
			minX = x1;
			x1 = t;
			t = minY;
			minY = y1;
			y1 = t;
			t = maxX;
			maxX = x2;
			x2 = t;
			t = maxY;
			maxY = y2;
			y2 = t;
			edgeSpan = -1;
			rangeSpan = 1;
		}

		// In the mixed case, the start or the end of the range is replaced where the edge cuts
		// into it. Replacing both at once fails the assertion.
		if (rangeSpan < 0 && edgeSpan > 0 || rangeSpan > 0 && edgeSpan < 0) {
			boolean takeStart = compareDirections(x1, y1, maxX, maxY) < 0;
			boolean takeEnd = compareDirections(x2, y2, minX, minY) > 0;
			if (!AssertionSwitch.assertionsOff && takeStart && takeEnd) {
				throw new AssertionError();
			}
			if (takeStart) {
				minX = x1;
				minY = y1;
			}
			if (takeEnd) {
				maxX = x2;
				maxY = y2;
			}
		}

		// Finally the result is clamped to start no earlier than (x1, y1) and end no later than
		// (x2, y2) in the quadrant order.
		if (compareDirections(x1, y1, minX, minY) > 0) {
			minX = x1;
			minY = y1;
		}
		if (compareDirections(x2, y2, maxX, maxY) < 0) {
			maxX = x2;
			maxY = y2;
		}

		return packDirectionRange(minX, minY, maxX, maxY);
	}

	/** Checks whether target can be seen from origin through the renderers between them. */
	private static boolean isReachable(RenderGlobal rg, WorldRenderer origin, WorldRenderer current, WorldRenderer target,
			int entrySide, int rangeA, int rangeB, int rangeC, int rangeD, int axis, Set pending) {
		// Every renderer passed through is removed from pending, so cullOccludedRenderers never
		// tests it separately. Grid positions are taken relative to wrArray[0], while relX, relY
		// and relZ are relative to origin.
		pending.remove(current);
		WorldRenderer wr0 = rg.field_72765_l[0];
		int curX = current.field_78923_c - wr0.field_78923_c >> 4;
		int curY = current.field_78920_d - wr0.field_78920_d >> 4;
		int curZ = current.field_78921_e - wr0.field_78921_e >> 4;
		int targetX = target.field_78923_c - wr0.field_78923_c >> 4;
		int targetY = target.field_78920_d - wr0.field_78920_d >> 4;
		int targetZ = target.field_78921_e - wr0.field_78921_e >> 4;

		// The exit mask is read the same way as in traverseRenderGraph.
		long visibility;
		if (!FrustumFields.asyncCulling && current.func_78906_e() || FrustumFields.asyncCulling && (current.FCv & 0x40) != 0) {
			visibility = 0xFFFFFFFFFL;
		} else if (entrySide == 6) {
			visibility = foldSideMask(current);
		} else {
			visibility = current.FCe >>> entrySide * 6;
		}

		int sizeXZ = rg.field_72766_m;
		int sizeY = rg.field_72763_n;
		WorldRenderer[] wrArray = rg.field_72765_l;
		int exits = 0;
		// An exit is kept only if it moves toward the target on that axis, its face is open, and
		// the neighbor's field_78927_l is set.
		if (targetX < curX && (visibility & 1L) != 0L
				&& wrArray[toIndex(curX - 1, curY, curZ, sizeXZ, sizeY)].field_78927_l) {
			exits = 1;
		}
		if (targetX > curX && (visibility & 2L) != 0L
				&& wrArray[toIndex(curX + 1, curY, curZ, sizeXZ, sizeY)].field_78927_l) {
			exits |= 2;
		}
		if (targetY < curY && (visibility & 4L) != 0L
				&& wrArray[toIndex(curX, curY - 1, curZ, sizeXZ, sizeY)].field_78927_l) {
			exits |= 4;
		}
		if (targetY > curY && (visibility & 8L) != 0L
				&& wrArray[toIndex(curX, curY + 1, curZ, sizeXZ, sizeY)].field_78927_l) {
			exits |= 8;
		}
		if (targetZ < curZ && (visibility & 0x10L) != 0L
				&& wrArray[toIndex(curX, curY, curZ - 1, sizeXZ, sizeY)].field_78927_l) {
			exits |= 0x10;
		}
		if (targetZ > curZ && (visibility & 0x20L) != 0L
				&& wrArray[toIndex(curX, curY, curZ + 1, sizeXZ, sizeY)].field_78927_l) {
			exits |= 0x20;
		}

		int distX = Math.abs(curX - targetX);
		int distY = Math.abs(curY - targetY);
		int distZ = Math.abs(curZ - targetZ);
		int relX = current.field_78923_c - origin.field_78923_c >> 4;
		int relY = current.field_78920_d - origin.field_78920_d >> 4;
		int relZ = current.field_78921_e - origin.field_78921_e >> 4;

		// Exits are tried along the axis with the largest remaining distance to the target first;
		// X wins ties over Y, and Y over Z. Each tried axis is then removed from exits.
		while (exits != 0) {
			boolean alongX = (exits & 3) != 0;
			boolean alongY = (exits & 0xc) != 0;
			boolean alongZ = (exits & 0x30) != 0;
			int nextA = rangeA;
			int nextB = rangeB;
			int nextC = rangeC;
			int nextD = rangeD;
			WorldRenderer next;
			int nextSide;
			if (alongX && (!alongY || distX >= distY) && (!alongZ || distX >= distZ)) {
				if ((exits & 1) != 0) {
					next = rg.field_72765_l[toIndex(curX - 1, curY, curZ, sizeXZ, sizeY)];
					nextSide = 1;
					// axis records the direction of the first step from origin and stays 6 until
					// one is taken. That first step sets the starting ranges; for example, a -x
					// step opens (0, 1) to (0, -1) through -x. Later steps narrow rangeA and
					// rangeB using corners of the crossed face, relative to origin.
					if (axis == 6) {
						axis = 0;
						nextA = packDirectionRange(0, 1, 0, -1);
						nextB = packDirectionRange(0, 1, 0, -1);
					} else {
						switch (axis) {
							case 0:
								nextA = clipDirectionRange(rangeA, relX, relY, relX, relY - 1);
								nextB = clipDirectionRange(rangeB, relX, relY + 1, relX, relY);
								break;
							case 1:
								if (!AssertionSwitch.assertionsOff) {
									throw new AssertionError();
								}
								break;
							case 2:
								nextA = clipDirectionRange(rangeA, relX, relY + 1, relX, relY);
								nextB = clipDirectionRange(rangeB, relX - 1, relY + 1, relX - 1, relY);
								break;
							case 3:
								nextA = clipDirectionRange(rangeA, relX, relY, relX, relY - 1);
								nextB = clipDirectionRange(rangeB, relX - 1, relY, relX - 1, relY - 1);
								break;
							default:
								break;
						}
					}
				} else {
					if (!AssertionSwitch.assertionsOff && (exits & 2) == 0) {
						throw new AssertionError();
					}
					next = rg.field_72765_l[toIndex(curX + 1, curY, curZ, sizeXZ, sizeY)];
					nextSide = 0;
					if (axis == 6) {
						axis = 1;
						nextA = packDirectionRange(0, -1, 0, 1);
						nextB = packDirectionRange(0, -1, 0, 1);
					} else {
						switch (axis) {
							case 0:
								if (!AssertionSwitch.assertionsOff) {
									throw new AssertionError();
								}
								break;
							case 1:
								nextA = clipDirectionRange(rangeA, relX, relY - 1, relX, relY);
								nextB = clipDirectionRange(rangeB, relX, relY, relX, relY + 1);
								break;
							case 2:
								nextA = clipDirectionRange(rangeA, relX + 1, relY, relX + 1, relY + 1);
								nextB = clipDirectionRange(rangeB, relX, relY, relX, relY + 1);
								break;
							case 3:
								nextA = clipDirectionRange(rangeA, relX + 1, relY - 1, relX + 1, relY);
								nextB = clipDirectionRange(rangeB, relX, relY - 1, relX, relY);
								break;
							default:
								break;
						}
					}
				}
				exits &= ~3;
			} else if (alongY && (!alongZ || distY >= distZ)) {
				// When the first step was vertical, Y steps also narrow rangeC and rangeD, using Z
				// coordinates.
				switch (axis) {
					case 0:
						nextA = clipDirectionRange(rangeA, relX, relY, relX + 1, relY);
						nextB = clipDirectionRange(rangeB, relX, relY + 1, relX + 1, relY + 1);
						break;
					case 1:
						nextA = clipDirectionRange(rangeA, relX + 1, relY, relX, relY);
						nextB = clipDirectionRange(rangeB, relX + 1, relY + 1, relX, relY + 1);
						break;
					case 2:
						nextA = clipDirectionRange(rangeA, relX, relY, relX + 1, relY);
						nextB = clipDirectionRange(rangeB, relX - 1, relY, relX, relY);
						nextC = clipDirectionRange(rangeC, relZ, relY, relZ + 1, relY);
						nextD = clipDirectionRange(rangeD, relZ - 1, relY, relZ, relY);
						break;
					case 3:
						nextA = clipDirectionRange(rangeA, relX + 1, relY, relX, relY);
						nextB = clipDirectionRange(rangeB, relX, relY, relX - 1, relY);
						nextC = clipDirectionRange(rangeC, relZ + 1, relY, relZ, relY);
						nextD = clipDirectionRange(rangeD, relZ, relY, relZ - 1, relY);
						break;
					case 4:
						nextA = clipDirectionRange(rangeA, relZ, relY, relZ + 1, relY);
						nextB = clipDirectionRange(rangeB, relZ, relY + 1, relZ + 1, relY + 1);
						break;
					case 5:
						nextA = clipDirectionRange(rangeA, relZ + 1, relY, relZ, relY);
						nextB = clipDirectionRange(rangeB, relZ + 1, relY + 1, relZ, relY + 1);
						break;
					default:
						break;
				}
				if ((exits & 4) != 0) {
					next = rg.field_72765_l[toIndex(curX, curY - 1, curZ, sizeXZ, sizeY)];
					nextSide = 3;
					if (axis == 6) {
						axis = 2;
						int packed = packDirectionRange(-1, 0, 1, 0);
						nextD = packed;
						nextC = packed;
						nextB = packed;
						nextA = packed;
					}
				} else {
					if (!AssertionSwitch.assertionsOff && (exits & 8) == 0) {
						throw new AssertionError();
					}
					next = rg.field_72765_l[toIndex(curX, curY + 1, curZ, sizeXZ, sizeY)];
					nextSide = 2;
					if (axis == 6) {
						axis = 3;
						int packed = packDirectionRange(1, 0, -1, 0);
						nextD = packed;
						nextC = packed;
						nextB = packed;
						nextA = packed;
					}
				}
				exits &= ~0xc;
			} else {
				if (!AssertionSwitch.assertionsOff && !alongZ) {
					throw new AssertionError();
				}
				if ((exits & 0x10) != 0) {
					next = rg.field_72765_l[toIndex(curX, curY, curZ - 1, sizeXZ, sizeY)];
					nextSide = 5;
					if (axis == 6) {
						axis = 4;
						nextA = packDirectionRange(0, 1, 0, -1);
						nextB = packDirectionRange(0, 1, 0, -1);
					} else {
						switch (axis) {
							case 2:
								nextC = clipDirectionRange(rangeC, relZ, relY + 1, relZ, relY);
								nextD = clipDirectionRange(rangeD, relZ - 1, relY + 1, relZ - 1, relY);
								break;
							case 3:
								nextC = clipDirectionRange(rangeC, relZ, relY, relZ, relY - 1);
								nextD = clipDirectionRange(rangeD, relZ - 1, relY, relZ - 1, relY - 1);
								break;
							case 4:
								nextA = clipDirectionRange(rangeA, relZ, relY, relZ, relY - 1);
								nextB = clipDirectionRange(rangeB, relZ, relY + 1, relZ, relY);
								break;
							case 5:
								if (!AssertionSwitch.assertionsOff) {
									throw new AssertionError();
								}
								break;
							default:
								break;
						}
					}
				} else {
					if (!AssertionSwitch.assertionsOff && (exits & 0x20) == 0) {
						throw new AssertionError();
					}
					next = rg.field_72765_l[toIndex(curX, curY, curZ + 1, sizeXZ, sizeY)];
					nextSide = 4;
					if (axis == 6) {
						axis = 5;
						nextA = packDirectionRange(0, -1, 0, 1);
						nextB = packDirectionRange(0, -1, 0, 1);
					} else {
						switch (axis) {
							case 2:
								nextC = clipDirectionRange(rangeC, relZ + 1, relY, relZ + 1, relY + 1);
								nextD = clipDirectionRange(rangeD, relZ, relY, relZ, relY + 1);
								break;
							case 3:
								nextC = clipDirectionRange(rangeC, relZ + 1, relY - 1, relZ + 1, relY);
								nextD = clipDirectionRange(rangeD, relZ, relY - 1, relZ, relY);
								break;
							case 4:
								if (!AssertionSwitch.assertionsOff) {
									throw new AssertionError();
								}
								break;
							case 5:
								nextA = clipDirectionRange(rangeA, relZ, relY - 1, relZ, relY);
								nextB = clipDirectionRange(rangeB, relZ, relY, relZ, relY + 1);
								break;
							default:
								break;
						}
					}
				}
				exits &= ~0x30;
			}
			// The search continues only while rangeA or rangeB is still open. It succeeds on
			// reaching target, or by recursing through a neighbor that has field_78915_A set.
			if ((compareDirections(nextA >> 24, nextA << 8 >> 24, nextA << 16 >> 24, (byte) nextA) != 0
					|| compareDirections(nextB >> 24, nextB << 8 >> 24, nextB << 16 >> 24, (byte) nextB) != 0)
					&& (next == target
					|| next.field_78915_A
					&& isReachable(rg, origin, next, target, nextSide, nextA, nextB, nextC, nextD, axis, pending))) {
				return true;
			}
		}
		return false;
	}

	/** Debug helper: hides visible renderers that cannot be seen from the camera's renderer. */
	private static void cullOccludedRenderers(RenderGlobal rg, List visibleRenderers, int cameraChunkX, int cameraChunkY, int cameraChunkZ) {
		// The set keeps the order in which the traversal collected renderers, and isReachable
		// removes entries from it as it goes.
		Set pending = new LinkedHashSet(visibleRenderers);
		WorldRenderer wr0 = rg.field_72765_l[0];
		WorldRenderer cameraRenderer = rg.field_72765_l[toIndex(cameraChunkX - (wr0.field_78923_c >> 4),
				cameraChunkY - (wr0.field_78920_d >> 4), cameraChunkZ - (wr0.field_78921_e >> 4), rg.field_72766_m,
				rg.field_72763_n)];
		int culled = 0;
		while (!pending.isEmpty()) {
			Iterator it = pending.iterator();
			WorldRenderer wr = (WorldRenderer) it.next();
			it.remove();
			if (wr.field_78915_A) {
				int x = wr.field_78923_c >> 4;
				int y = wr.field_78920_d >> 4;
				int z = wr.field_78921_e >> 4;
				// Renderers that share two of the camera chunk's three coordinates lie on a grid
				// line through it; they are kept without a test.
				if (x == cameraChunkX && y == cameraChunkY || x == cameraChunkX && z == cameraChunkZ || y == cameraChunkY && z == cameraChunkZ) {
					continue;
				}
				// Each search starts at the camera's renderer with entry side 6 and axis 6, so the
				// first step picks both the direction and the starting ranges.
				if (!isReachable(rg, cameraRenderer, cameraRenderer, wr, 6, 0, 0, 0, 0, 6, pending)) {
					wr.field_78927_l = false;
					culled++;
				}
				System.out.println(pending.size());
			}
		}
		System.out.println("Culled " + culled + " wrs.");
	}

	/**
	 * Copies one rectangle per mip level, halving widths, heights and offsets at each level. A
	 * narrower source is written row by row into the target at the offset; a wider source has
	 * target-width rows read out of it. Example: target 256 wide, upload 16×16 at (32, 48), level
	 * 1 → 8 rows of 8 pixels starting at 24 * 128 + 16 = 3088.
	 */
	private static void copyMipLevels(int[][] source, int[][] target, int x, int y,
		int uploadWidth, int uploadHeight, int atlasWidth, int atlasHeight) {
		int mipLevelCount = Math.min(source.length, target.length);
		for (int mipLevel = 0; mipLevel < mipLevelCount; ++mipLevel) {
			int[] sourceLevelData = source[mipLevel];
			int[] targetLevelData = target[mipLevel];
			int levelHeight = atlasHeight >> mipLevel;
			int levelWidth = atlasWidth >> mipLevel;
			int expectedSourceLevelHeight = uploadHeight >> mipLevel;
			int expectedSourceLevelWidth = uploadWidth >> mipLevel;
			int levelOffsetY = y >> mipLevel;
			int levelOffsetX = x >> mipLevel;
			if (expectedSourceLevelWidth < levelWidth) {
				// Copy the source rows into the target area.
				int srcOff = 0;
				int dstOff = levelOffsetY * levelWidth + levelOffsetX;
				for (int row = 0; row < expectedSourceLevelHeight; ++row) {
					System.arraycopy(sourceLevelData, srcOff, targetLevelData, dstOff, expectedSourceLevelWidth);
					srcOff += expectedSourceLevelWidth;
					dstOff += levelWidth;
				}
			} else if (expectedSourceLevelWidth > levelWidth) {
				// Copy the target area out of the wider source rows.
				int srcOff = levelOffsetY * expectedSourceLevelWidth + levelOffsetX;
				int dstOff = 0;
				for (int row = 0; row < levelHeight; ++row) {
					System.arraycopy(sourceLevelData, srcOff, targetLevelData, dstOff, levelWidth);
					srcOff += expectedSourceLevelWidth;
					dstOff += levelWidth;
				}
			} else {
				int offset = levelOffsetY * expectedSourceLevelWidth + levelOffsetX;
				// With equal widths, a single copy runs for the length of the shorter array, and
				// the offset applies to the longer one.
				if (sourceLevelData.length >= targetLevelData.length) {
					System.arraycopy(sourceLevelData, offset, targetLevelData, 0, targetLevelData.length);
				} else {
					System.arraycopy(sourceLevelData, 0, targetLevelData, offset, sourceLevelData.length);
				}
			}
		}
	}

	/**
	 * Frees the old buffer texture and packs every pending sprite, animated ones grouped in one
	 * block. Positions are written into the Stitcher through applyTo. When animations are enabled,
	 * mip data of the animated block is kept, and finally useBufferedTextureUpdates is settled.
	 */
	public static void onAtlasStitch(Stitcher s, TextureMap atlas) {
		AtlasTextureState old = (AtlasTextureState) textureAtlasStates.remove(atlas);
		if (old != null && old.textureId >= 0) {
			GL11.glDeleteTextures(old.textureId);
			old.textureId = -1;
		}

		List list = new ArrayList(pendingSprites);
		pendingSprites.clear();

		// After sorting with SpriteSizeComparator, the last sprite is treated as the smallest.
		Collections.sort(list, new SpriteSizeComparator());

		// Warn about too small textures.
		if (!list.isEmpty()) {
			TextureAtlasSprite smallest = (TextureAtlasSprite) list.get(list.size() - 1);
			// A sprite supports mip levels up to log2 of the largest power of two not above its
			// shorter side; for example, 12×16 gives 8 and so level 3.
			int maxMipMapValue = Integer.numberOfTrailingZeros(Integer.highestOneBit(Math.min(smallest.func_94211_a(), smallest.func_94216_b())));
			int setting = Minecraft.func_71410_x().field_71474_y.field_151442_I;
			if (maxMipMapValue < setting) {
				CoreTransformer.getInstance().logger.warn(
						"The sprite {} caused the mipmap level to drop from {} to {} because it's too small ({}x{} px).",
						new Object[] {smallest.func_94215_i(), setting, maxMipMapValue, smallest.func_94211_a(), smallest.func_94216_b()});
			}
		}

		// Separate the animated sprites from the static ones.
		List animated = new ArrayList();
		Iterator it = list.iterator();
		while (it.hasNext()) {
			TextureAtlasSprite spr = (TextureAtlasSprite) it.next();
			if (spr.func_130098_m()) {
				animated.add(spr);
				it.remove();
			}
		}

		int mipmapLevels = Errors.readIntField(ReflectionHandles.mipmapLevelsField, atlas);
		// Packers start at 1 << mipmapLevels but never below 8; for example, 4 levels give 16.
		int defaultAtlasSize = Math.max(8, 1 << mipmapLevels);
		int maxTextureSize = Minecraft.func_71369_N();

		// Animated sprites are packed into their own packer first. atlasPacker takes that block as
		// a whole, and animatedOrigin is the offset returned for it; static sprites are then packed
		// into atlasPacker.
		SpritePacker animatedPacker = new SpritePacker(defaultAtlasSize, false, maxTextureSize);
		animatedPacker.packSprites(animated);

		SpritePacker atlasPacker = new SpritePacker(defaultAtlasSize, true, maxTextureSize);
		Point animatedOrigin = atlasPacker.mergeFrom(animatedPacker);
		animatedPacker.freeSpaces.clear();
		atlasPacker.packSprites(list);

		atlasPacker.applyTo(s);

		if (!ReflectionHandles.disableAnimations) {
			// Only the animated block is kept in memory, as mip levels sized to animatedPacker.
			int[][] data = buildMipLevels(animatedOrigin, mipmapLevels, atlasPacker, animatedPacker);
			atlas.func_130086_a();
			textureAtlasStates.put(atlas, new AtlasTextureState(atlasPacker.usedWidth, atlasPacker.usedHeight, animatedPacker, animatedOrigin, data));
		}

		// A fixed true or false setting decides the mode directly.
		if (!bufferTextureMode.isAuto()) {
			if (bufferTextureMode == TriState.Auto) {
				throw new UnsupportedOperationException();
			}
			useBufferedTextureUpdates = bufferTextureMode == TriState.True;
			return;
		}

		// In auto mode, each atlas needs 4 bytes per pixel of its used area, and buffering is on
		// while the total fits in 3/8 of the budget. Example: one 2048×2048 atlas needs 16 MiB
		// against 384 MiB under the 1 GiB fallback.
		long bufferingNeed = 0L;
		for (AtlasTextureState state : (Collection<AtlasTextureState>) textureAtlasStates.values()) {
			bufferingNeed += 4L * state.width * state.height;
		}
		useBufferedTextureUpdates = bufferingNeed <= textureMemoryBudget / 8L * 3L;
		CoreTransformer.getInstance().logger.debug("bufferTextureUpdates = {}, {}, {}",
				new Object[] {useBufferedTextureUpdates, bufferingNeed, textureMemoryBudget});
	}

	/**
	 * Binds the id and allocates levels 0..maxMipLevel with no pixel data, each level half the
	 * size of the one before. Filtering is nearest, with mipmap selection only when extra levels
	 * exist. Anisotropy is set only when OpenGlHelper.field_148825_d is true and the value is at
	 * least 1.
	 */
	private static void configureTexture(int textureId,
		int maxMipLevel,
		int width,
		int height,
		float anisotropy) {
		TextureUtil.func_147942_a(textureId);
		Errors.invokeStatic(ReflectionHandles.bindTextureMethod, Integer.valueOf(textureId));
		if (OpenGlHelper.field_148825_d && anisotropy >= 1.0F) {
			GL11.glTexParameterf(GL11.GL_TEXTURE_2D, EXTTextureFilterAnisotropic.GL_TEXTURE_MAX_ANISOTROPY_EXT, anisotropy);
		}

		if (maxMipLevel > 0) {
			GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, maxMipLevel);
			GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MIN_LOD, 0.0F);
			GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LOD, maxMipLevel);
			GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL14.GL_TEXTURE_LOD_BIAS, 0.0F);
			GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST_MIPMAP_LINEAR);
		} else {
			GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
		}

		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);

		for (int i = 0; i <= maxMipLevel; i++) {
			GL11.glTexImage2D(GL11.GL_TEXTURE_2D, i, GL11.GL_RGBA, width >> i, height >> i, 0, GL12.GL_BGRA, GL12.GL_UNSIGNED_INT_8_8_8_8_REV, (IntBuffer) null);
		}
	}

	/**
	 * The buffer copies the atlas's anisotropy and gets one level per entry of state.data, sized
	 * to the state's width and height.
	 */
	private static void allocateAtlasTexture(TextureMap atlas, AtlasTextureState state) {
		int anisotropy = Errors.readIntField(ReflectionHandles.anisotropyField, atlas);
		state.textureId = GL11.glGenTextures();
		configureTexture(state.textureId, state.data.length - 1, state.width, state.height, anisotropy);
	}

	/**
	 * Allocates atlasLevelCount + 1 levels sized to the animated block; for example, 64×32 gives
	 * 2048, 512 and 128 ints. It then copies in the level data of every sprite placed inside that
	 * block.
	 */
	private static int[][] buildMipLevels(Point animatedOrigin, int atlasLevelCount,
		SpritePacker atlasPacker, SpritePacker animatedPacker) {
		int[][] data = new int[atlasLevelCount + 1][];
		for (int i = 0; i < data.length; ++i) {
			data[i] = new int[(animatedPacker.usedWidth >> i) * (animatedPacker.usedHeight >> i)];
		}
		for (Object o : atlasPacker.positions.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			TextureAtlasSprite spr = (TextureAtlasSprite) entry.getKey();
			Point where = (Point) entry.getValue();
			// Only sprites whose top-left corner lies in the animated block are copied, with
			// coordinates made relative to animatedOrigin. Every level returned by func_147965_a(0)
			// is used.
			if (where.x >= animatedOrigin.x && where.y >= animatedOrigin.y
					&& where.x - animatedOrigin.x < animatedPacker.usedWidth
					&& where.y - animatedOrigin.y < animatedPacker.usedHeight) {
				copyMipLevels(spr.func_147965_a(0), data, where.x - animatedOrigin.x, where.y - animatedOrigin.y, spr.func_94211_a(), spr.func_94216_b(), animatedPacker.usedWidth, animatedPacker.usedHeight);
			}
		}
		return data;
	}

	/**
	 * Formats counters read from RenderGlobal fields, plus the FCe mask in hex of the renderer
	 * holding the viewer. When the viewer is outside the grid, the mask is shown with all 36 bits
	 * set.
	 */
	public static String getRenderStatsString(RenderGlobal rg) {
		EntityLivingBase player = Minecraft.func_71410_x().field_71451_h;
		int px = Errors.floor(player.field_70165_t) >> 4;
		int py = Errors.floor(player.field_70163_u - (player.field_70129_M - 1.62)) >> 4;
		int pz = Errors.floor(player.field_70161_v) >> 4;
		WorldRenderer[] renderers = rg.field_72765_l;
		int ix = px - (renderers[0].field_78923_c >> 4);
		int iy = py - (renderers[0].field_78920_d >> 4);
		int iz = pz - (renderers[0].field_78921_e >> 4);
		long visibility;
		if (ix >= 0 && iy >= 0 && iz >= 0 && ix < rg.field_72766_m && iy < rg.field_72763_n && iz < rg.field_72766_m) {
			visibility = renderers[toIndex(ix, iy, iz, rg.field_72766_m, rg.field_72763_n)].FCe;
		} else {
			visibility = 0xFFFFFFFFFL;
		}
		return String.format("C: %d/%d. F: %d, O: %d, E: %d, Q: %d, e: %x",
			rg.field_72746_N, rg.field_72751_K,
			rg.field_72744_L, rg.field_72745_M, rg.field_72747_O,
			rg.field_72767_j.size(),
			visibility
		);
	}

	/**
	 * Shows rendered/visible for pass 0 and for pass 1, with loaded entities in parentheses; block
	 * entities follow the same layout, and frustumCulledCount comes after "B".
	 */
	public static String getEntityStatsString() {
		return String.format("E: %d/%d %d/%d (%d). TE: %d/%d %d/%d (%d). B: %d",
			renderedEntities, visibleEntities,
			renderedEntitiesOther, visibleEntitiesOther,
			loadedEntities,
			renderedTileEntities, visibleTileEntities,
			renderedTileEntitiesOther, visibleTileEntitiesOther,
			totalTileEntities,
			frustumCulledCount);
	}

	/**
	 * Prints each side's 6-bit group of a visibility mask as a number, followed by the face names
	 * of its set bits; for example, a group of 5 prints XN YN.
	 */
	public static void printCullingResult(long result) {
		System.out.println("result: " + result);
		for (int side = 0; side < 6; ++side) {
			int v = (int) (result >>> side * 6) & 63;
			System.out.print("  " + faceName(side) + ": " + v + ": ");
			for (int mask = v; mask != 0;) {
				int bit = Integer.numberOfTrailingZeros(mask);
				mask &= ~(1 << bit);
				System.out.print(faceName(bit) + " ");
			}
			System.out.println();
		}
	}

	public static String faceName(int side) {
		switch (side) {
			case 0:
				return "XN";
			case 1:
				return "XP";
			case 2:
				return "YN";
			case 3:
				return "YP";
			case 4:
				return "ZN";
			case 5:
				return "ZP";
			default:
				return "?";
		}
	}

	/**
	 * For every set bit i of mask, the whole mask is copied into 6-bit group i; for example, 3
	 * gives 3 | 3 << 6 = 195. Mask bits above 5 would overlap the neighboring groups.
	 */
	public static long buildSideMask(int mask) {
		long result = 0;
		for (int bit = mask; bit != 0;) {
			int i = Integer.numberOfTrailingZeros(bit);
			bit &= ~(1 << i);
			result |= (long) mask << (i * 6);
		}
		return result;
	}

	/** Combines the exit masks of all six entry sides. */
	private static long foldSideMask(WorldRenderer wr) {
		// Only bits 0..5 of the result are tested by the callers. For example, groups 1 and 8 on
		// two sides fold to 9.
		long visibility = wr.FCe;
		return visibility | visibility >>> 6 | visibility >>> 12 | visibility >>> 18 | visibility >>> 24 | visibility >>> 30;
	}

	/**
	 * On GL 3 or later the extension names are read by index with glGetStringi; older contexts
	 * return one space-separated string. The major version is parsed from the leading digits of
	 * GL_VERSION.
	 */
	private static Set getGlExtensions() {
		Set extensions = new HashSet();
		String glVersion = GL11.glGetString(GL11.GL_VERSION);
		Matcher matcher = Pattern.compile("^(\\d+)\\.(\\d+)").matcher(glVersion);
		boolean is30 = matcher.find() && Integer.valueOf(matcher.group(1)) >= 3;
		if (is30) {
			int extensionCount = GL11.glGetInteger(GL30.GL_NUM_EXTENSIONS);
			for (int i = 0; i < extensionCount; i++) {
				extensions.add(GL30.glGetStringi(GL11.GL_EXTENSIONS, i));
			}
		} else {
			String[] list = GL11.glGetString(GL11.GL_EXTENSIONS).split("\\s+");
			for (String name : list) {
				extensions.add(name);
			}
		}
		return extensions;
	}

	/**
	 * Marks an empty renderer as done without building it. It clears the queue flag, sets every
	 * field_78928_m entry, and removes the renderer's block entities from the render global's
	 * list. With culling tweaks, FCe is set to all 36 bits, so the traversal passes through it.
	 */
	private static void resetRenderer(WorldRenderer wr, RenderGlobal renderGlobal) {
		wr.field_78939_q = false;
		for (int i = 0; i < wr.field_78928_m.length; i++) {
			wr.field_78928_m[i] = true;
		}
		if (!wr.field_147895_x.isEmpty()) {
			HashSet tileEntities = new HashSet(wr.field_147895_x);
			renderGlobal.field_147598_a.removeAll(tileEntities);
			wr.field_147895_x.clear();
		}
		wr.field_78933_w = false;
		wr.field_78915_A = true;
		if (cullingTweaksEnabled) {
			wr.FCe = 0xFFFFFFFFFL;
		}
	}

	@Override
	public final World getWorld() {
		return Minecraft.func_71410_x().field_71441_e;
	}

	/**
	 * Animated atlas data is flushed only in the START phase. Nothing happens when animations are
	 * disabled or when the CoreModPlugin.ShadersMod entry is loaded.
	 */
	public static void onRenderTick(TickEvent.RenderTickEvent e) {
		if (!ReflectionHandles.assertionsDisabled && MiteRenHooks.getSide() != Side.CLIENT) {
			throw new AssertionError();
		}
		if (ReflectionHandles.disableAnimations) {
			return;
		}
		if (CoreTransformer.isModLoaded(CoreModPlugin.ShadersMod)) {
			return;
		}
		if (e.phase == TickEvent.Phase.START) {
			updateTextureAtlases();
		}
	}

	/**
	 * Centers the grid on the given block position by rotating whole columns: the new column at
	 * (x, z) comes from (x + deltaX, z + deltaZ), wrapped by the grid size. Example: a grid 21
	 * wide with origin block x 100 gives chunk 6, so targetX is 6 - 10 = -4. Wrapped columns get
	 * new coordinates and a new chunk.
	 */
	public static void repositionRenderers(RenderGlobal rg, int renderOriginX, int renderOriginZ) {
		if (FrustumFields.asyncCulling) {
			awaitPendingTask();
		}
		WorldRenderer[] wrArray = rg.field_72765_l;
		List<WorldRenderer> chunksToUpdate = rg.field_72767_j;
		int chunkAreaSizeXZ = rg.field_72766_m;
		int chunkCountY = rg.field_72763_n;
		int targetX = (renderOriginX >> 4) - chunkAreaSizeXZ / 2;
		int targetZ = (renderOriginZ >> 4) - chunkAreaSizeXZ / 2;
		int deltaX = targetX - (wrArray[0].field_78923_c >> 4);
		int deltaZ = targetZ - (wrArray[0].field_78921_e >> 4);
		if (deltaX == 0 && deltaZ == 0) {
			return;
		}

		WorldRenderer[] tmp = new WorldRenderer[wrArray.length];
		for (int z = 0; z < chunkAreaSizeXZ; ++z) {
			for (int x = 0; x < chunkAreaSizeXZ; ++x) {
				int x0 = x + deltaX;
				int z0 = z + deltaZ;
				int src = toIndex(x, 0, z, chunkAreaSizeXZ, chunkCountY);
				boolean needsUpdate = false;
				if (x0 < 0 || x0 >= chunkAreaSizeXZ || z0 < 0 || z0 >= chunkAreaSizeXZ) {
					// Wrap around: the renderer column is reused on the opposite side.
					if (x0 < 0) {
						// Example: x0 = -3 in a grid of 21 wraps to 21 + (-3 % 21) = 18.
						x0 = chunkAreaSizeXZ + x0 % chunkAreaSizeXZ;
					}
					if (x0 >= chunkAreaSizeXZ) {
						x0 = x0 % chunkAreaSizeXZ;
					}
					if (z0 < 0) {
						z0 = chunkAreaSizeXZ + z0 % chunkAreaSizeXZ;
					}
					if (z0 >= chunkAreaSizeXZ) {
						z0 = z0 % chunkAreaSizeXZ;
					}
					needsUpdate = true;
				}
				// Y is contiguous in toIndex, so one arraycopy of chunkCountY entries moves a
				// whole column.
				System.arraycopy(wrArray, toIndex(x0, 0, z0, chunkAreaSizeXZ, chunkCountY), tmp, src, chunkCountY);
				if (needsUpdate) {
					Chunk c = rg.field_72769_h.func_72964_e(x + targetX, z + targetZ);
					if (c instanceof EmptyChunk) {
						c = null;
					}
					for (int y = 0; y < chunkCountY; ++y) {
						WorldRenderer wr = tmp[src + y];
						boolean wasDirty = wr.field_78939_q;
						wr.func_78913_a((x + targetX) << 4, y << 4, (z + targetZ) << 4);
						wr.FCc = c;
						assertTrue(wr.field_78923_c >> 4 == x + targetX);
						assertTrue(wr.field_78921_e >> 4 == z + targetZ);
						assertTrue(!wr.field_78927_l);
						// Only renderers that func_78913_a has newly flagged are added, so none is
						// queued twice.
						if (!wasDirty && wr.field_78939_q) {
							chunksToUpdate.add(wr);
						}
					}
				}

				assertTrue(tmp[src].field_78923_c >> 4 == x + targetX);
				assertTrue(tmp[src].field_78921_e >> 4 == z + targetZ);
			}
		}

		System.arraycopy(tmp, 0, wrArray, 0, wrArray.length);
	}

	public static void registerSprite(TextureAtlasSprite tas) {
		pendingSprites.add(tas);
	}

	public static void onChunkUnloaded(Chunk c) {
		updateChunkReferences(c, true);
	}

	public static void onChunkLoaded(Chunk c) {
		updateChunkReferences(c, false);
	}

	/**
	 * Points FCc of every renderer in the chunk's column at the loaded chunk, or at null after
	 * unload, in each render global showing that world. This runs only for worlds with
	 * field_72995_K set. Refs whose render global is gone or now shows another world are pruned on
	 * the way.
	 */
	private static void updateChunkReferences(Chunk c, boolean unload) {
		if (!c.field_76637_e.field_72995_K) {
			return;
		}
		assertTrue(!(c instanceof EmptyChunk));
		World world = c.field_76637_e;
		List refs = (List) renderGlobalsByWorld.get(world);
		List<RenderGlobal> rgList;
		if (refs != null && !refs.isEmpty()) {
			List<RenderGlobal> validList = new ArrayList<RenderGlobal>(refs.size());

			Iterator it = refs.iterator();
			while (it.hasNext()) {
				RenderGlobal rg = (RenderGlobal) ((RenderGlobalRef) it.next()).renderGlobalRef.get();
				if (rg != null && rg.field_72769_h == world) {
					validList.add(rg);
					continue;
				}
				it.remove();
			}

			rgList = validList;
		} else {
			// With no refs registered for the world, FrustumFields.noRenderers is used instead,
			// and an empty list trips assertTrue(false).
			MiteRenHooks.log.warn("rg lookup failed");
			rgList = FrustumFields.noRenderers;
		}

		if (rgList.isEmpty()) {
			assertTrue(false);
			return;
		}

		for (RenderGlobal rg : rgList) {
			int areaSizeXZ = rg.field_72766_m;
			int areaSizeY = rg.field_72763_n;
			WorldRenderer wr0 = rg.field_72765_l[0];
			assertTrue(wr0.field_78920_d == 0);
			int ix = c.field_76635_g - (wr0.field_78923_c >> 4);
			int iz = c.field_76647_h - (wr0.field_78921_e >> 4);
			if (ix < 0 || iz < 0 || ix >= areaSizeXZ || iz >= areaSizeXZ) {
				continue;
			}
			for (int y = 0; y < areaSizeY; ++y) {
				WorldRenderer wr = rg.field_72765_l[toIndex(ix, y, iz, areaSizeXZ, areaSizeY)];
				assertTrue(wr.field_78923_c >> 4 == c.field_76635_g);
				assertTrue(wr.field_78921_e >> 4 == c.field_76647_h);
				wr.FCc = unload ? null : c;
			}
		}
	}

	/**
	 * Rebuilds the grid of a render global for its world. It registers the global for chunk
	 * lookups, passes field_74347_j to two blocks' func_150122_b, refills the opaque table and
	 * frees the old renderers. It then creates (2 × distance + 1)² columns of 16 renderers and
	 * centers them on the viewer.
	 */
	public static void initRenderGlobal(RenderGlobal rg) {
		if (rg.field_72769_h == null) {
			return;
		}

		if (FrustumFields.asyncCulling) {
			awaitPendingTask();
		}

		if (rg.field_72769_h == null) {
			throw new IllegalArgumentException();
		}

		RenderGlobalRef ref = (RenderGlobalRef) renderGlobalRefs.get(rg);
		if (ref == null) {
			ref = new RenderGlobalRef(rg);
			renderGlobalRefs.put(rg, ref);
		}
		// The ref must still resolve to this render global.
		if (ref.renderGlobalRef.get() != rg) {
			throw new IllegalStateException();
		}

		List refs = (List) renderGlobalsByWorld.get(rg.field_72769_h);
		if (refs == null) {
			ArrayList newList = new ArrayList(1);
			newList.add(ref);
			renderGlobalsByWorld.put(rg.field_72769_h, newList);
		} else {
			// Refs whose render global has been collected are pruned before the ref is added.
			Iterator it = refs.iterator();
			while (it.hasNext()) {
				if (((RenderGlobalRef) it.next()).renderGlobalRef.get() == null) {
					it.remove();
				}
			}
			refs.add(ref);
		}

		Minecraft mc = Minecraft.func_71410_x();
		Blocks.field_150362_t.func_150122_b(mc.field_71474_y.field_74347_j);
		Blocks.field_150361_u.func_150122_b(mc.field_71474_y.field_74347_j);
		fillOpaqueBlocks(opaqueBlocks);

		rg.field_72739_F = mc.field_71474_y.field_151451_c;

		if (rg.field_72765_l != null) {
			for (WorldRenderer wr : rg.field_72765_l) {
				wr.func_78911_c();
			}
		}

		// Example: view distance 10 gives size 21, so 21 * 16 * 21 = 7056 renderers.
		int size = (rg.field_72739_F << 1) + 1;
		rg.field_72764_o = size;
		rg.field_72766_m = size;
		rg.field_72763_n = 16;
		rg.field_72765_l = new WorldRenderer[rg.field_72766_m * rg.field_72763_n * rg.field_72764_o];
		rg.field_72768_k = new WorldRenderer[rg.field_72766_m * rg.field_72763_n * rg.field_72764_o];
		rg.field_72767_j.clear();
		rg.field_147598_a.clear();
		rg.func_147584_b();

		// Display lists and occlusion queries are only reallocated when the area grows.
		if (ref.allocatedSize < size) {
			// Each renderer gets three display lists, hence totalChunkCount * 3 and the counter
			// stepping by 3 below. When field_72774_t is set, each renderer also gets one
			// occlusion query.
			int totalChunkCount = (size << 4) * size;
			GLAllocation.func_74523_b(rg.field_72778_p);
			rg.field_72778_p = GLAllocation.func_74526_a(totalChunkCount * 3);
			if (rg.field_72778_p == 0) {
				throw new RuntimeException("display list allocation failed");
			}

			if (rg.field_72774_t) {
				ARBOcclusionQuery.glDeleteQueriesARB(rg.field_72775_s);
				rg.field_72775_s = GLAllocation.func_74527_f(totalChunkCount);
				rg.field_72775_s.limit(totalChunkCount);
				ARBOcclusionQuery.glGenQueriesARB(rg.field_72775_s);
			}

			ref.allocatedSize = size;
		}

		int rendererIndex = 0;
		int displayListCounter = rg.field_72778_p;

		for (int z = 0; z < size; ++z) {
			for (int x = 0; x < size; ++x) {
				Chunk chunk = rg.field_72769_h.func_72964_e(x, z);
				if (chunk instanceof EmptyChunk) {
					chunk = null;
				}
				for (int y = 0; y < 16; ++y) {
					// Renderers start at chunks 0..size-1 from the world origin;
					// repositionRenderers below moves them around the viewer.
					WorldRenderer wr = new WorldRenderer(
							rg.field_72769_h, rg.field_147598_a,
							x << 4, y << 4, z << 4,
							displayListCounter);

					if (rg.field_72774_t) {
						wr.field_78934_v = rg.field_72775_s.get(rendererIndex);
					}

					assertTrue(!wr.field_78935_u);
					assertTrue(wr.field_78936_t);
					assertTrue(!wr.field_78927_l);
					wr.field_78937_s = rendererIndex;
					wr.func_78914_f();
					wr.FCc = chunk;
					rg.field_72765_l[toIndex(x, y, z, size, 16)] = wr;
					// field_72768_k uses a different layout, with X fastest, then Y, then Z, and
					// EntitySorter reorders it afterwards.
					rg.field_72768_k[((z << 4) + y) * size + x] = wr;
					rg.field_72767_j.add(wr);
					++rendererIndex;
					displayListCounter += 3;
				}
			}
		}

		Entity player = mc.field_71451_h;
		if (player != null) {
			int playerX = Errors.floor(player.field_70165_t);
			Errors.floor(player.field_70163_u);
			repositionRenderers(rg, playerX, Errors.floor(player.field_70161_v));
			Arrays.sort(rg.field_72768_k, new EntitySorter(player));
		}

		// renderFrame skips drawing for the next two pass-0 frames.
		rg.field_72740_G = 2;
	}

	/**
	 * Remembers the ARGB color so flushTessellator can reapply it, then sets it on the shared
	 * tessellator as separate r, g, b and a bytes.
	 */
	public static void setColor(int color) {
		currentColor = color;
		int r = (color >>> 16) & 255;
		int g = (color >>> 8) & 255;
		int b = color & 255;
		int a = color >>> 24;
		tessellator.func_78370_a(r, g, b, a);
	}

	/**
	 * Queues every renderer overlapping the block box, clamped to the grid, that is not already
	 * queued. Example: blocks x 30..40 with the grid starting at chunk 1 cover chunk indices 0..1.
	 */
	public static void markRenderersDirty(RenderGlobal rg, int minBlockX, int minBlockY, int minBlockZ, int maxBlockX, int maxBlockY, int maxBlockZ) {
		WorldRenderer[] wrArray = rg.field_72765_l;
		List<WorldRenderer> chunksToUpdate = rg.field_72767_j;
		int areaSizeXZ = rg.field_72766_m;
		int areaSizeY = rg.field_72763_n;
		WorldRenderer wr0 = wrArray[0];
		int minx = wr0.field_78923_c >> 4;
		int miny = wr0.field_78920_d >> 4;
		int minz = wr0.field_78921_e >> 4;
		int minx0 = Math.max(0, (minBlockX >> 4) - minx);
		int miny0 = Math.max(0, (minBlockY >> 4) - miny);
		int minz0 = Math.max(0, (minBlockZ >> 4) - minz);
		int maxx0 = Math.min(areaSizeXZ - 1, (maxBlockX >> 4) - minx);
		int maxy0 = Math.min(areaSizeY - 1, (maxBlockY >> 4) - miny);
		int maxz0 = Math.min(areaSizeXZ - 1, (maxBlockZ >> 4) - minz);
		for (int zz = minz0; zz <= maxz0; ++zz) {
			for (int xx = minx0; xx <= maxx0; ++xx) {
				for (int yy = miny0; yy <= maxy0; ++yy) {
					WorldRenderer wr = wrArray[toIndex(xx, yy, zz, areaSizeXZ, areaSizeY)];
					if (!wr.field_78939_q) {
						chunksToUpdate.add(wr);
						wr.func_78914_f();
					}
				}
			}
		}
	}

	/**
	 * Draws a one-block cube at the center of every renderer, positioned relative to the
	 * interpolated viewer, with six faces of four vertices each. Boxes without a chunk are dark
	 * gray; marked ones are green shades and the rest red shades. The shade comes from
	 * field_78915_A and func_78906_e.
	 */
	public static void renderDebugBoxes(float timeOffset) {
		Minecraft mc = Minecraft.func_71410_x();
		if (mc.field_71441_e == null || mc.field_71451_h == null) {
			return;
		}

		RenderGlobal rg = mc.field_71438_f;
		if (rg == null) {
			return;
		}

		EntityLivingBase player = mc.field_71451_h;
		double cx = player.field_70142_S + (player.field_70165_t - player.field_70142_S) * timeOffset;
		double cy = player.field_70137_T + (player.field_70163_u - player.field_70137_T) * timeOffset;
		double cz = player.field_70136_U + (player.field_70161_v - player.field_70136_U) * timeOffset;

		Tessellator t = Tessellator.field_78398_a;
		t.func_78382_b();
		// A small box at the center of every renderer, colored by its state.
		for (WorldRenderer wr : rg.field_72765_l) {
			int colorOffset;
			if (wr.field_78915_A) {
				colorOffset = wr.func_78906_e() ? 200 : 100;
			} else {
				colorOffset = 0;
			}

			if (wr.FCc == null) t.func_78370_a(20, 20, 20, 255);
			else if (wr.field_78927_l) t.func_78370_a(colorOffset, 230, colorOffset, 255);
			else t.func_78370_a(230, colorOffset, colorOffset, 255);

			double x = (wr.field_78923_c + 8) - cx;
			double y = (wr.field_78920_d + 8) - cy;
			double z = (wr.field_78921_e + 8) - cz;

			t.func_78377_a(x - 0.5, y - 0.5, z - 0.5);
			t.func_78377_a(x + 0.5, y - 0.5, z - 0.5);
			t.func_78377_a(x + 0.5, y - 0.5, z + 0.5);
			t.func_78377_a(x - 0.5, y - 0.5, z + 0.5);

			t.func_78377_a(x - 0.5, y + 0.5, z - 0.5);
			t.func_78377_a(x - 0.5, y + 0.5, z + 0.5);
			t.func_78377_a(x + 0.5, y + 0.5, z + 0.5);
			t.func_78377_a(x + 0.5, y + 0.5, z - 0.5);

			t.func_78377_a(x - 0.5, y - 0.5, z - 0.5);
			t.func_78377_a(x - 0.5, y + 0.5, z - 0.5);
			t.func_78377_a(x + 0.5, y + 0.5, z - 0.5);
			t.func_78377_a(x + 0.5, y - 0.5, z - 0.5);

			t.func_78377_a(x - 0.5, y - 0.5, z + 0.5);
			t.func_78377_a(x + 0.5, y - 0.5, z + 0.5);
			t.func_78377_a(x + 0.5, y + 0.5, z + 0.5);
			t.func_78377_a(x - 0.5, y + 0.5, z + 0.5);

			t.func_78377_a(x - 0.5, y - 0.5, z - 0.5);
			t.func_78377_a(x - 0.5, y - 0.5, z + 0.5);
			t.func_78377_a(x - 0.5, y + 0.5, z + 0.5);
			t.func_78377_a(x - 0.5, y + 0.5, z - 0.5);

			t.func_78377_a(x + 0.5, y - 0.5, z - 0.5);
			t.func_78377_a(x + 0.5, y + 0.5, z - 0.5);
			t.func_78377_a(x + 0.5, y + 0.5, z + 0.5);
			t.func_78377_a(x + 0.5, y - 0.5, z + 0.5);
		}

		// Pushing the depth bit restores the depth test and depth mask afterwards; texturing is
		// re-enabled explicitly.
		GL11.glPushAttrib(GL11.GL_DEPTH_BUFFER_BIT);
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glDisable(GL11.GL_DEPTH_TEST);
		GL11.glDepthMask(false);
		t.func_78381_a();
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glPopAttrib();
	}
}
