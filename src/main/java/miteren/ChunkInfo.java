package miteren;

import java.awt.Point;

public final class ChunkInfo {

	public ChunkInfo(int level, int id, SpritePacker direction, Point origin, int[][] grid) {
		// The grid array is stored as passed, so later changes by the caller show through.
		this.level = level;  this.id = id;  this.origin = origin;  this.direction = direction;  this.grid = grid;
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
