// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.client.renderer;

import java.util.Comparator;

import net.minecraft.entity.Entity;

/** Orders world renderers nearest to the entity first. */
public class EntitySorter implements Comparator {
	private final Entity entity;

	public EntitySorter(Entity entity) {
		this.entity = entity;
	}

	public int compare(Object a, Object b) {
		return Float.compare(((WorldRenderer) a).func_78912_a(entity), ((WorldRenderer) b).func_78912_a(entity));
	}
}
