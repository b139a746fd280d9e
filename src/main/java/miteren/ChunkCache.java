/*
 * Serves block, metadata, height and light reads from a 5×5 grid of chunks centred on one source
 * chunk, caching each chunk it fetches inside that grid. Tile entity, biome, side-solidity and the
 * remaining queries go straight to the world. updateLight drives propagateLight, which recomputes
 * light around a block using a breadth-first queue borrowed from MiteRenHooks and stores the
 * results through setLightValue. Load checks go through isChunkLoaded, which remembers both found
 * and missing chunks inside the grid. Chunks outside the grid are looked up in the world on every
 * call.
 */
package miteren;

import java.util.BitSet;

import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.Facing;
import net.minecraft.world.EnumSkyBlock;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraft.world.biome.BiomeGenBase;
import net.minecraft.world.chunk.Chunk;
import net.minecraftforge.common.util.ForgeDirection;

public final class ChunkCache implements IBlockAccess {

	private Chunk[] chunks;
	private BitSet failedChunks;
	private World world;
	private int chunkRange;
	/**
	 * Grid corner, two less than the source chunk's field_76635_g and field_76647_h so the source
	 * lands in the centre cell: a source at 10 gives originX 8, covering 8 to 12.
	 */
	private int originX;
	private int originZ;

	public ChunkCache(Chunk sourceChunk, int halfSize) {
		world = sourceChunk.field_76637_e;
		originX = sourceChunk.field_76635_g - 2;
		originZ = sourceChunk.field_76647_h - 2;
		chunkRange = 5;
		chunks = new Chunk[chunkRange * chunkRange];
		// Marks window cells whose chunk was not loaded, so later isChunkLoaded calls return false
		// without asking the world again. Marks are never cleared for the life of this cache.
		failedChunks = new BitSet(chunkRange * chunkRange);
		chunks[getChunkIndex(sourceChunk.field_76635_g, sourceChunk.field_76647_h)] = sourceChunk;
	}

	/**
	 * Both passes run because of the non-short-circuit |=, so the block pass runs even when the
	 * sky pass was skipped or failed. The result is true if either pass returned true.
	 */
	public boolean updateLight(int x, int y, int z) {
		boolean updated = false;
		if (!world.field_73011_w.field_76576_e)
			updated |= this.propagateLight(EnumSkyBlock.Sky, x, y, z);
		updated |= this.propagateLight(EnumSkyBlock.Block, x, y, z);
		return updated;
	}

	public int getHeightValue(int x, int z) {
		// An accepted column whose chunk is not loaded reports 0 instead of fetching the chunk.
		if (MiteRenHooks.isValidColumn(x, z))
			return isChunkLoaded(x >> 4, z >> 4)
					? getChunk(x >> 4, z >> 4).field_82912_p
					: 0;
		else
			return 64;
	}

	public boolean func_147437_c(int x, int y, int z) {
		return this.func_147439_a(x, y, z).isAir(this, x, y, z);
	}

	public boolean isSideSolid(int x, int y, int z, ForgeDirection side, boolean defaultValue) {
		return world.isSideSolid(x, y, z, side, defaultValue);
	}

	public int func_72802_i(int x, int y, int z, int baseValue) {
		return world.func_72802_i(x, y, z, baseValue);
	}

	public int func_72879_k(int x, int y, int z, int baseValue) {
		return world.func_72879_k(x, y, z, baseValue);
	}

	public boolean func_72806_N() {
		return world.func_72806_N();
	}

	public BiomeGenBase func_72807_a(int x, int z) {
		return world.func_72807_a(x, z);
	}

	public Block func_147439_a(int x, int y, int z) {
		// x >> 4 and x & 0xF split a block coordinate into chunk and in-chunk parts, flooring
		// negatives: x = -1 gives chunk -1, local 15. Unlike the light methods, this skips
		// isChunkLoaded, so getChunk may ask the world for the chunk.
		if (MiteRenHooks.isValidPosition(x, y, z))
			return getChunk(x >> 4, z >> 4).func_150810_a(x & 0xF, y, z & 0xF);
		else
			return Blocks.field_150350_a;
	}

	public TileEntity func_147438_o(int x, int y, int z) {
		return world.func_147438_o(x, y, z);
	}

	public int func_72805_g(int x, int y, int z) {
		if (MiteRenHooks.isValidPosition(x, y, z))
			return this.getChunk(x >> 4, z >> 4).func_76628_c(x & 0xF, y, z & 0xF);
		else
			return 0;
	}

	public int func_72800_K() {
		return this.world.func_72800_K();
	}

	private void setLightValue(EnumSkyBlock lt, int x, int y, int z, int value) {
		// Writes to chunks that isChunkLoaded rejects are dropped silently.
		if (MiteRenHooks.isValidPosition(x, y, z) && isChunkLoaded(x >> 4, z >> 4)) {
			this.getChunk(x >> 4, z >> 4).func_76633_a(lt, x & 0xF, y, z & 0xF, value);
			world.func_147479_m(x, y, z);
		}
	}

	private int getSavedLightValue(EnumSkyBlock lt, int x, int y, int z) {
		// y is clamped to 0..255, so a neighbour above or below the world reads the top or bottom
		// layer. Invalid columns and unloaded chunks read lt.field_77198_c.
		if (y < 0)
			y = 0;
		if (y >= 256)
			y = 255;
		if (MiteRenHooks.isValidColumn(x, z)) {
			int chunkX = x >> 4;
			int chunkZ = z >> 4;
			if (!isChunkLoaded(chunkX, chunkZ))
				return lt.field_77198_c;
			return getChunk(chunkX, chunkZ).func_76614_a(lt, x & 0x0f, y, z & 0x0f);
		} else
			return lt.field_77198_c;
	}

	private int computeLightValue(int x, int y, int z, EnumSkyBlock type) {
		if (type == EnumSkyBlock.Sky && getChunk(x >> 4, z >> 4).func_76619_d(x & 0xf, y, z & 0xf))
			return 15;
		else {
			Block block = this.func_147439_a(x, y, z);
			int emitted = MiteRenHooks.dynamicLightValueMethod != null
					? (Integer)Errors.invokeStatic(MiteRenHooks.dynamicLightValueMethod, world, block, x, y, z)
					: block.getLightValue(this, x, y, z);
			int light = type == EnumSkyBlock.Sky ? 0 : emitted;
			int opacity = block.getLightOpacity(this, x, y, z);

			// An opaque block that emits light is treated as opacity 1, so it still takes its
			// neighbours' light instead of returning 0 below.
			if (opacity >= 15 && emitted > 0)
				opacity = 1;

			if (opacity <= 0)
				opacity = 1;

			// 14 is the most any neighbour can contribute, since at least 1 is always subtracted.
			// At 14 or above, no neighbour can raise the value.
			if (opacity >= 15)
				return 0;
			else if (light >= 14)
				return light;
			else {
				for (int side = 0; side < 6; ++side) {
					int ax = x + Facing.field_71586_b[side];
					int ay = y + Facing.field_71587_c[side];
					int az = z + Facing.field_71585_d[side];
					// Each neighbour's saved light, minus this block's opacity, is a candidate.
					// With opacity 1 and neighbours at 12 and 9, light becomes 11.
					int neighbourLight = this.getSavedLightValue(type, ax, ay, az) - opacity;
					if (neighbourLight > light)
						light = neighbourLight;

					if (light >= 14)
						return light;
				}
				return light;
			}
		}
	}

	public boolean propagateLight(EnumSkyBlock type, int x, int y, int z) {
		// Returns false, changing nothing, when any chunk within 17 blocks on x or z is unloaded,
		// or when that range lies wholly outside y 0..255.
		if (!this.isAreaLoadedAround(x, y, z, 17))
			return false;
		// queue entries pack the x, y, z offsets (+32) in 6 bits each and a light level from bit 18
		int[] queue = MiteRenHooks.acquireLightBuffer();
		int readIndex = 0;
		int writeIndex = 0;

		int oldValue = this.getSavedLightValue(type, x, y, z);
		int newValue;
		// On a rise, only the start position is queued, with level bits 0, and the relighting loop
		// below spreads it. On a fall, the darkening loop first clears the cells that were lit
		// through this one.
		if ((newValue = this.computeLightValue(x, y, z, type)) > oldValue) {
			// A field value of 32 means offset 0. For example, offset (-3, 0, 5) packs as 29 + (32
			// << 6) + (37 << 12).
			queue[writeIndex++] = 32 + (32 << 6) + (32 << 12);
		}
		else if (newValue < oldValue) {
			queue[writeIndex++] = 32 + (32 << 6) + (32 << 12) + (oldValue << 18);

			int lx, ly, lz;
			while (readIndex < writeIndex) {
				int entry = queue[readIndex++];
				lx = (entry & 63) - 32 + x;
				ly = (entry >> 6 & 63) - 32 + y;
				lz = (entry >> 12 & 63) - 32 + z;
				int lightLevel = entry >> 18 & 15;
				int actualLight = this.getSavedLightValue(type, lx, ly, lz);

				// A cell is cleared only while its saved light still equals the level expected
				// from the cell that queued it. Otherwise it is left untouched.
				if (actualLight == lightLevel) {
					this.setLightValue(type, lx, ly, lz, 0);

					if (lightLevel > 0) {
						int distance = Math.abs(lx - x) + Math.abs(ly - y) + Math.abs(lz - z);

						// Capping spread at Manhattan distance 16 keeps every offset plus 32
						// inside a 6-bit field: the farthest queued neighbour is 17 away and packs
						// as 49.
						if (distance < 17) {
							for (int i = 0; i < 6; ++i) {
								int ax = lx + Facing.field_71586_b[i];
								int ay = ly + Facing.field_71587_c[i];
								int az = lz + Facing.field_71585_d[i];
								Block blockAtXYZ = this.func_147439_a(ax, ay, az);

								int opacity = Math.max(1, blockAtXYZ.getLightOpacity(this, ax, ay, az));
								actualLight = this.getSavedLightValue(type, ax, ay, az);
								// Neighbours whose light equals exactly this level minus their
								// opacity were lit through this cell, so they are queued at that
								// level. When the buffer is full they are skipped.
								if (actualLight == lightLevel - opacity && writeIndex < queue.length) {
									queue[writeIndex++] = ax - x + 32 + (ay - y + 32 << 6) + (az - z + 32 << 12) + (lightLevel - opacity << 18);
								}
							}
						}
					}
				}
			}

			// Rewinding replays every cell the darkening loop queued through the loop below, which
			// recomputes each one from its remaining neighbours and ignores the level bits.
			readIndex = 0;
		}

		// queue updates
		int lx, ly, lz;
		while (readIndex < writeIndex) {
			int entry = queue[readIndex++];
			lx = (entry & 63) - 32 + x;
			ly = (entry >> 6 & 63) - 32 + y;
			lz = (entry >> 12 & 63) - 32 + z;
			oldValue = this.getSavedLightValue(type, lx, ly, lz);
			newValue = this.computeLightValue(lx, ly, lz, type);

			if (newValue != oldValue) {
				this.setLightValue(type, lx, ly, lz, newValue);

				if (newValue > oldValue) {
					int distance = Math.abs(lx - x) + Math.abs(ly - y) + Math.abs(lz - z);
					// Room for all six possible neighbour entries must exist before any is
					// written.
					boolean hasRoom = writeIndex < queue.length - 6;
					if (distance < 17 && hasRoom) {
						// Only neighbours darker than the new value are queued, so spreading stops
						// where this cell cannot raise them.
						if (this.getSavedLightValue(type, lx - 1, ly, lz) < newValue)
							queue[writeIndex++] = lx - 1 - x + 32 + (ly - y + 32 << 6) + (lz - z + 32 << 12);
						if (this.getSavedLightValue(type, lx + 1, ly, lz) < newValue)
							queue[writeIndex++] = lx + 1 - x + 32 + (ly - y + 32 << 6) + (lz - z + 32 << 12);
						if (this.getSavedLightValue(type, lx, ly - 1, lz) < newValue)
							queue[writeIndex++] = lx - x + 32 + (ly - 1 - y + 32 << 6) + (lz - z + 32 << 12);
						if (this.getSavedLightValue(type, lx, ly + 1, lz) < newValue)
							queue[writeIndex++] = lx - x + 32 + (ly + 1 - y + 32 << 6) + (lz - z + 32 << 12);
						if (this.getSavedLightValue(type, lx, ly, lz - 1) < newValue)
							queue[writeIndex++] = lx - x + 32 + (ly - y + 32 << 6) + (lz - 1 - z + 32 << 12);
						if (this.getSavedLightValue(type, lx, ly, lz + 1) < newValue)
							queue[writeIndex++] = lx - x + 32 + (ly - y + 32 << 6) + (lz + 1 - z + 32 << 12);
					}
				}
			}
		}

		MiteRenHooks.releaseBuffer(queue);
		return true;
	}

	public boolean isAreaLoadedAround(int x, int y, int z, int radius) {
		return this.isAreaLoaded(x - radius, y - radius, z - radius, x + radius, y + radius, z + radius);
	}

	public boolean isAreaLoaded(int xStart, int yStart, int zStart, int xEnd, int yEnd, int zEnd) {
		if (yEnd >= 0 && yStart < 256) {
			xStart >>= 4;
			zStart >>= 4;
			xEnd >>= 4;
			zEnd >>= 4;

			for (int chunkX = xStart; chunkX <= xEnd; ++chunkX) {
				for (int chunkZ = zStart; chunkZ <= zEnd; ++chunkZ)
					if (!this.isChunkLoaded(chunkX, chunkZ))
						return false;
			}

			return true;
		} else
			return false;
	}

	private int getChunkIndex(int x, int z) {
		int rx = x - originX;
		int rz = z - originZ;
		// Cells are stored row by row on x. With origin (8, -5), chunk (11, -4) maps to 3 * 5 + 1
		// = 16. Any chunk outside the grid maps to -1.
		if (rx >= 0 && rx < this.chunkRange && rz >= 0 && rz < this.chunkRange)
			return rx * this.chunkRange + rz;
		// out of range
		return -1;
	}

	public Chunk getChunk(int x, int z) {
		// tries to fetch chunk from cache
		int index = getChunkIndex(x, z);
		if (index >= 0 && chunks[index] != null)
			return chunks[index];

		// must fetch from world
		Chunk chunk = this.world.func_72964_e(x, z);
		// Chunks outside the grid are not stored, so every lookup there asks the world again.
		if (index >= 0)
			chunks[index] = chunk;
		return chunk;
	}

	public boolean isChunkLoaded(int x, int z) {
		int index = getChunkIndex(x, z);
		if (index >= 0) {
			// tries to avoid provider
			if (chunks[index] != null)
				return true;

			if (failedChunks.get(index))
				return false;

			// The answer is cached either way: a found chunk fills its cell, and a missing one
			// sets its failedChunks bit.
			Chunk chunk = MiteRenHooks.getChunkIfLoaded(world, x, z);
			if (chunk == null) {
				failedChunks.set(index);
				return false;
			}
			chunks[index] = chunk;
			return true;
		}
		// Outside the grid, the world's chunk provider is asked directly and nothing is cached.
		return world.func_72863_F().func_73149_a(x, z);
	}
}
