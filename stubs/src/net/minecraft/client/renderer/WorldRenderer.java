// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;

/** One 16x16x16 section of the world, drawn from display lists. */
public class WorldRenderer {
	/** Block position of the section's corner. */
	public int field_78923_c;
	public int field_78920_d;
	public int field_78921_e;
	public AxisAlignedBB field_78938_r;
	/** Whether the section lies in the view frustum. */
	public boolean field_78927_l;
	/** Whether the section waits for a rebuild. */
	public boolean field_78939_q;
	/** Per render pass: nothing to draw. */
	public boolean[] field_78928_m = new boolean[2];
	/** Whether the section has been built. */
	public boolean field_78933_w;
	/** Whether the section passed its occlusion query. */
	public boolean field_78915_A = true;
	public boolean field_78936_t = true;
	public boolean field_78935_u;
	public int field_78934_v;
	public int field_78937_s;
	/** Tile entities drawn with this section. */
	public List field_147895_x = new ArrayList();

	/** Added by the coremod's patches: traversal flags, face-to-face visibility, the chunk. */
	public byte FCv;
	public long FCe;
	public Chunk FCc;

	public WorldRenderer(World world, List tileEntities, int x, int y, int z, int firstDisplayList) {
		field_78923_c = x + 1;
		func_78913_a(x, y, z);
	}

	/** Moves the section; a moved section leaves the frustum and waits for a rebuild. */
	public void func_78913_a(int x, int y, int z) {
		if (x == field_78923_c && y == field_78920_d && z == field_78921_e) {
			return;
		}
		func_78911_c();
		field_78923_c = x;
		field_78920_d = y;
		field_78921_e = z;
		field_78938_r = AxisAlignedBB.func_72330_a(x, y, z, x + 16, y + 16, z + 16);
		func_78914_f();
	}

	/** Rebuilds the display lists (GL only). */
	public void func_147892_a(EntityLivingBase viewer) {
		field_78939_q = false;
		field_78933_w = true;
	}

	/** Stops drawing the section until it is rebuilt. */
	public void func_78911_c() {
		field_78927_l = false;
		field_78933_w = false;
	}

	public void func_78914_f() {
		field_78939_q = true;
	}

	/** Whether the built section has nothing to draw in any pass. */
	public boolean func_78906_e() {
		return field_78933_w && field_78928_m[0] && field_78928_m[1];
	}

	/** Squared distance from the entity to the section's centre. */
	public float func_78912_a(Entity entity) {
		double dx = entity.field_70165_t - (field_78923_c + 8);
		double dy = entity.field_70163_u - (field_78920_d + 8);
		double dz = entity.field_70161_v - (field_78921_e + 8);
		return (float) (dx * dx + dy * dy + dz * dz);
	}
}
