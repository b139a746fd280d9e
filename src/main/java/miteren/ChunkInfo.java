package miteren;

import java.awt.Point;

public final class ChunkInfo {

	public ChunkInfo(int atlasWidth, int atlasHeight, SpritePacker animatedPacker, Point animatedOrigin, int[][] mipData) {
		// The grid array is stored as passed, so later changes by the caller show through.
		this.level = atlasWidth;  this.id = atlasHeight;  this.origin = animatedOrigin;  this.direction = animatedPacker;  this.grid = mipData;
	}


	public final int level;
	public final int id;
	public final SpritePacker direction;
	public final Point origin;
	public boolean visible;
	/**
	 * This stays -1 until it is assigned. The visible flag likewise starts false.
	 */
	public int distance = -1;
	
	public final int[][] grid;	
}
