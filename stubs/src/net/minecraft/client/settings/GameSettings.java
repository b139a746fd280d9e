// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.client.settings;

public class GameSettings {
	public int field_151451_c = 8;
	public int field_74350_i = 120;
	public int field_74320_O;
	public int field_151442_I = 4;
	public boolean field_74347_j = true;
	public boolean field_74330_P;

	public static enum Options {
		RENDER_DISTANCE;

		/** Sets the option's slider maximum; the stand-in has no options screen. */
		public void func_148263_a(float max) {
		}
	}
}
