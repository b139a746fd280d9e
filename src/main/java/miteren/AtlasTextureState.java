package miteren;

import java.awt.Point;

public final class AtlasTextureState {

	public AtlasTextureState(int width, int height, SpritePacker atlas, Point origin, int[][] data) {
		// The data array is stored as passed, so later changes by the caller show through.
		this.width = width;  this.height = height;  this.origin = origin;  this.atlas = atlas;  this.data = data;
	}


	public final int width;
	public final int height;
	public final SpritePacker atlas;
	public final Point origin;
	public boolean dirty;
	/**
	 * This stays -1 until it is assigned. The dirty flag likewise starts false.
	 */
	public int textureId = -1;
	
	public final int[][] data;	
}
