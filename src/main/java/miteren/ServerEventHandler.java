/*
 * Forwards server world ticks, world loads and player logins to MiteRenHooks. On logout it passes
 * null to func_70784_b on each creature, in every loaded world, whose func_70777_m is the leaving
 * player. The constructor registers on both the FML and Forge buses, so creating an instance is
 * enough.
 */
package miteren;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent.PlayerLoggedInEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent.PlayerLoggedOutEvent;
import cpw.mods.fml.common.gameevent.TickEvent.WorldTickEvent;

import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityCreature;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.WorldEvent;

/**
 * Server-side counterpart of ClientEventHandler, registered on both event buses when constructed.
 */
public class ServerEventHandler {
	public ServerEventHandler() {
		FMLCommonHandler.instance().bus().register(this);
		MinecraftForge.EVENT_BUS.register(this);
	}

	@SubscribeEvent
	public void onWorldTick(WorldTickEvent event) {
		MiteRenHooks.onWorldTick(event);
	}

	@SubscribeEvent
	public void onWorldLoad(WorldEvent.Load event) {
		MiteRenHooks.clearClassLoaderCaches();
	}

	@SubscribeEvent
	public void onPlayerLoggedIn(PlayerLoggedInEvent event) {
		MiteRenHooks.onPlayerLogin(event);
	}

	@SubscribeEvent
	public void onPlayerLoggedOut(PlayerLoggedOutEvent event) {
		// Covers every world that DimensionManager currently holds loaded.
		for (WorldServer world : DimensionManager.getWorlds()) {
			for (Entity entity : (List<Entity>) world.field_72996_f) {
				// Only EntityCreature instances have these members; other entities are skipped.
				if (entity instanceof EntityCreature) {
					EntityCreature entityCreature = (EntityCreature) entity;
					// Reference comparison with the leaving player; creatures tied to other
					// players keep their state.
					if (entityCreature.func_70777_m() == event.player) {
						entityCreature.func_70784_b(null);
					}
				}
			}
		}
	}
}
