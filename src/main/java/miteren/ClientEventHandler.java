package miteren;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent.ClientTickEvent;
import cpw.mods.fml.common.gameevent.TickEvent.RenderTickEvent;
import cpw.mods.fml.common.gameevent.TickEvent.WorldTickEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent.ClientConnectedToServerEvent;

import net.minecraftforge.client.event.RenderGameOverlayEvent.Text;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.world.ChunkEvent;
import net.minecraftforge.event.world.WorldEvent;

import org.lwjgl.opengl.GL11;

/**
 * Client-side handlers, registered on both the FML bus and the Forge bus when constructed.
 */
public class ClientEventHandler {
	public ClientEventHandler() {
		FMLCommonHandler.instance().bus().register(this);
		MinecraftForge.EVENT_BUS.register(this);
	}

	@SubscribeEvent
	public void onWorldTick(WorldTickEvent event) {
		MiteRenHooks.onWorldTick(event);
	}

	@SubscribeEvent
	public void onRenderOverlay(Text event) {
		MiteRenHooks.onRenderOverlay(event);
	}

	@SubscribeEvent
	public void onChunkLoad(ChunkEvent.Load event) {
		// Chunk tracking in ClientHelper is skipped when OptiFine is present or culling tweaks are off.
		if (!CoreTransformer.isModLoaded(CoreModPlugin.OptiFine) && ClientHelper.enableCullingTweaks)
			ClientHelper.onChunkLoaded(event.getChunk());
	}

	@SubscribeEvent
	public void onClientTick(ClientTickEvent event) {
		MiteRenHooks.onClientTick(event);
	}

	@SubscribeEvent
	public void onChunkUnload(ChunkEvent.Unload event) {
		if (!CoreTransformer.isModLoaded(CoreModPlugin.OptiFine) && ClientHelper.enableCullingTweaks)
			ClientHelper.onChunkUnloaded(event.getChunk());
	}

	@SubscribeEvent
	public void onRenderWorldLast(RenderWorldLastEvent event) {
		if (MiteRenHooks.wireframe && !CoreTransformer.isModLoaded(CoreModPlugin.OptiFine) && ClientHelper.enableCullingTweaks) {
			// Puts polygon mode back to fill and the texture env back to modulate, the GL
			// defaults.
			GL11.glPolygonMode(GL11.GL_FRONT_AND_BACK, GL11.GL_FILL);
			GL11.glTexEnvi(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);
		}
		// Debug rendering is gated by the same OptiFine and culling-tweaks checks as the chunk hooks.
		if (MiteRenHooks.worldRendererInfo && !CoreTransformer.isModLoaded(CoreModPlugin.OptiFine) && ClientHelper.enableCullingTweaks) {
			ClientHelper.renderDebugBoxes(event.partialTicks);
		}
	}

	@SubscribeEvent
	public void onWorldLoad(WorldEvent.Load event) {
		MiteRenHooks.clearClassLoaderCaches();
	}

	@SubscribeEvent
	public void onClientConnected(ClientConnectedToServerEvent event) {
		// Block tables are rebuilt on every server connection, as they are on ID remapping in
		// MiteRenMod.
		MiteRenHooks.initBlockTables();
	}

	@SubscribeEvent
	public void onRenderTick(RenderTickEvent event) {
		// Runs whatever the OptiFine or culling-tweaks state, unlike the chunk and debug hooks.
		ClientHelper.onRenderTick(event);
	}

	@SubscribeEvent
	public void onEntityJoin(EntityJoinWorldEvent event) {
		MiteRenHooks.onEntityJoin(event);
	}
}
