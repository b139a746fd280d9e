/*
 * Computes which pairs of the six faces of one 16x16x16 chunk section can see each other through
 * non-opaque blocks, as a 36-bit mask where bit f*6+g means face f reaches face g. fillOpaqueBits
 * must run first: it marks opaque cells in a BitSet and sets minSectionY and maxSectionY, which
 * collectFaces then uses to bound a row-wise flood fill over the clear cells. Each connected clear
 * region adds the pairs for the faces it touches. A self-check then compares the result with
 * simpler tests and dumps the section on a mismatch.
 */
package miteren;

import java.util.BitSet;
import java.util.concurrent.Callable;

import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;

public final class ChunkVisibilityTask
        implements Callable {

    /**
     * Only the storage entry for section y is kept; it may be null, which computeVisibility
     * answers with the all-ones mask.
     */
    public ChunkVisibilityTask(Chunk chunk, int y) {
        this.storage = chunk.func_76587_i()[y];
    }

    /**
     * Returns the boxed Long from computeVisibility, so the task fits anywhere a Callable is
     * accepted.
     */
    public final Object call() {
        return computeVisibility();
    }

    public final Long computeVisibility() {
        // A missing section, or one for which func_76663_a is true, gets the all-ones mask: every
        // face pair visible.
        if (this.storage == null || this.storage.func_76663_a())
            return 68719476735L;
        BitSet opaqueBits = new BitSet(4096);
        long initialMask;
        // fillOpaqueBits also returns all-ones when too few opaque blocks exist to block anything,
        // and then the fill is skipped.
        if ((initialMask = fillOpaqueBits(opaqueBits)) == 68719476735L)
            return 68719476735L;

        // The fill starts from initialMask, so pairs already granted for clear slabs above or
        // below are kept.
        long result = collectFaces(opaqueBits, initialMask);

        // The rest of this method is a self-check. Any mismatch dumps the section and fails
        // ClientHelper.requireTrue, but the flood-fill result is still returned.
        boolean mismatch = false;

        // Face-to-face visibility must be symmetric.
        for (int f = 0; f < 6; f++) {

            // Pairs are read from initialMask, not from the fill result: bit f*6+g is compared
            // with bit g*6+f.
            for (int g = 0; g < 6; g++) {
                boolean fg, gf;
                if ((fg = (initialMask >>> f * 6 & (long) (1 << g)) != 0L) !=
                        (gf = (initialMask >>> g * 6 & (long) (1 << f)) != 0L)) {
                    mismatch = true;
                    System.out.println(ClientHelper.faceName(f) + " -> " + ClientHelper.faceName(g) + " != " + ClientHelper.faceName(g) + " -> " + ClientHelper.faceName(f));
                    break;
                }
            }

            if (mismatch) break;
        }
        if (!mismatch) {
            long fromBlocks = 0L;
            short shortIds[] = null;
            // Block ids come from the same source fillOpaqueBits used when
            // MiteRenHooks.notEnoughIds is set.
            if (MiteRenHooks.notEnoughIds)
                shortIds = MiteRenHooks.readBlockIds(this.storage);
            // For each axis, look for one straight line of 16 cells along it with no opaque block;
            // such a line joins the two faces on that axis, whatever the fill found.
            for (int axis = 0; axis < 3; axis++) {

                lineSearch:
                for (int a = 0; a < 16; a++) {
                    for (int b = 0; b < 16; b++) {
                        boolean lineClear = true;

                        for (int c = 0; c < 16; c++) {
                            int x, y, z;
                            // c runs along the chosen axis while a and b pick the line; axis 0
                            // walks x, 1 walks y, 2 walks z.
                            switch (axis) {
                                case 0:
                                    x = c;
                                    y = a;
                                    z = b;
                                    break;
                                case 1:
                                    x = a;
                                    y = c;
                                    z = b;
                                    break;
                                case 2:
                                    x = a;
                                    y = b;
                                    z = c;
                                    break;
                                default:
                                    throw new IllegalStateException();
                            }

                            int blockId = 0;
                            if (shortIds != null)
                                blockId = shortIds[x + (z << 4) + (y << 8)] & 65535;
                            else {
                                blockId = this.storage.func_76658_g()[x + (z << 4) + (y << 8)] & 255;
                                if (this.storage.func_76660_i() != null)
                                    blockId |= this.storage.func_76660_i().func_76582_a(x, y, z) << 8;
                            }

                            boolean opaque = ClientHelper.getOpaqueBlocks()[blockId];
                            if (opaque) {
                                lineClear = false;

                                break;
                            }
                        }

                        // Face bits 3, 12 and 48 are the x pair, y pair and z pair; one clear line
                        // is enough, so the search for this axis stops.
                        if (lineClear) {
                            switch (axis) {
                                case 0:
                                    fromBlocks |= ClientHelper.buildSideMask(3);
                                    break;
                                case 1:
                                    fromBlocks |= ClientHelper.buildSideMask(12);
                                    break;
                                case 2:
                                    fromBlocks |= ClientHelper.buildSideMask(48);
                                    break;
                            }
                            break lineSearch;
                        }
                    }
                }
            }
            // The fill must find at least every pair a clear line proves; a bit in fromBlocks but
            // not in result is a mismatch.
            if ((fromBlocks & ~result) != 0L) {
                mismatch = true;
                System.out.println("min:");
                ClientHelper.printCullingResult(fromBlocks);
            }
        }
        if (mismatch) {
            System.out.println("res:");
            ClientHelper.printCullingResult(result);
            System.out.println("minY: " + this.minSectionY +
                    ", maxY: " + this.maxSectionY);
            System.out.println("from yp:");
            // Prints each layer as a 16x16 grid, x for opaque and a space for clear, read from the
            // byte ids plus high bits.
            for (int y = 0; y < 16; y++) {
                System.out.println("y = " + y);
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        int blockId = this.storage.func_76658_g()[x + (z << 4) + (y << 8)] & 255;
                        if (this.storage.func_76660_i() != null)
                            blockId |= this.storage.func_76660_i().func_76582_a(x, y, z) << 8;

                        boolean opaque = ClientHelper.getOpaqueBlocks()[blockId];
                        System.out.print(opaque ? "x" : " ");
                    }

                    System.out.println();
                }

                System.out.println();
            }

            ClientHelper.requireTrue(false);
        }
        return result;
    }


    // Marks opaque blocks in the bit set and records the lowest and highest occupied layer.
    private long fillOpaqueBits(BitSet bitSet) {
        byte blockIds[];
        // The byte id array must hold exactly one entry per cell, 4096, before any path below
        // indexes it.
        ClientHelper.requireTrue((blockIds = this.storage.func_76658_g()).length == 4096);
        int minIdx = Integer.MAX_VALUE;
        int maxIdx = 0;
        int opaqueCount = 0;
        // Three id sources: the hook's short ids, plain byte ids when there is no high-bit array,
        // or bytes combined with 4-bit high parts.
        if (MiteRenHooks.notEnoughIds) {
            short shortIds[] = MiteRenHooks.readBlockIds(this.storage);
            if (!assertionsDisabled && shortIds.length != 4096)
                throw new AssertionError();
            for (int i = 0; i < shortIds.length; i++) {

                int blockId;

                if (ClientHelper.getOpaqueBlocks()[blockId = shortIds[i] & 65535]) {
                    bitSet.set(i);
                    // Indices rise, so the last hit is the highest opaque index and the first hit
                    // the lowest.
                    maxIdx = i;
                    if (minIdx == Integer.MAX_VALUE)
                        minIdx = i;
                    opaqueCount++;
                }
            }

        } else if (this.storage.func_76660_i() == null) {

            for (int i = 0; i < blockIds.length; i++) {

                int blockId;

                if (ClientHelper.getOpaqueBlocks()[blockId = blockIds[i] & 255]) {
                    bitSet.set(i);
                    maxIdx = i;
                    if (minIdx == Integer.MAX_VALUE)
                        minIdx = i;
                    opaqueCount++;
                }
            }

        } else {
            byte highIdBits[];
            if ((highIdBits = this.storage.func_76660_i().field_76585_a).length != blockIds.length / 2)
                throw new IllegalStateException();

            for (int i = 0; i < blockIds.length; i++) {

                int blockId;

                // Two 4-bit values share each highIdBits byte, and i & 1 picks the half. That is
                // why the length check above requires exactly half as many bytes as ids.
                if (ClientHelper.getOpaqueBlocks()[blockId = blockIds[i] & 255 | (highIdBits[i / 2] >> ClientHelper.getChunkShift() * (i & 1) & 15) << (ClientHelper.getChunkShift() << 1)]) {
                    bitSet.set(i);
                    maxIdx = i;
                    if (minIdx == Integer.MAX_VALUE)
                        minIdx = i;
                    opaqueCount++;
                }
            }
        }
        // Fewer than 256 opaque cells cannot cover all 256 lines along any axis, so no face can be
        // cut off from another; an all-clear section ends here too.
        if (minIdx == Integer.MAX_VALUE || opaqueCount < 256)
            return 68719476735L;

        long initialMask = 0L;
        // Layer of the lowest opaque cell; minIdx 300 gives layer 1, so layer 0 is fully clear and
        // the bottom slab bits are added.
        this.minSectionY = minIdx / 256;
        ClientHelper.requireTrue(this.minSectionY < 16);
        if (this.minSectionY > 0)
            initialMask |= ClientHelper.getClearBottomMask();
        this.maxSectionY = maxIdx / 256;
        ClientHelper.requireTrue(this.maxSectionY < 16);
        ClientHelper.requireTrue(this.maxSectionY >= this.minSectionY);
        // Likewise every layer above maxSectionY is clear, and getClearTopMask adds its pairs.
        if (this.maxSectionY < 15)
            initialMask |= ClientHelper.getClearTopMask();
        return initialMask;
    }

    // Flood-fills the non-opaque cells row by row and collects the faces each connected region touches.
    private long collectFaces(BitSet bitSet, long initialMask) {

        IntRingBuffer intRingBuffer = new IntRingBuffer(64);
        long result = initialMask;

        int startIdx;
        // Each pass seeds a new region at the lowest unvisited clear cell from layer minSectionY
        // to the end of layer maxSectionY; filled cells are set in the BitSet, so the loop ends
        // once none remain.
        while ((startIdx = bitSet.nextClearBit(this.minSectionY << 4 << 4)) < (this.maxSectionY + 1) <<
                4 << 4) {

            int endIdx = bitSet.nextSetBit(startIdx + 1);
            if (endIdx == -1)
                endIdx = (this.maxSectionY + 1) << 4 << 4;
            // Clamp the run to its row: startIdx 291 (x=3) stops at 291+16-3 = 304, the first cell
            // of the next row.
            endIdx = Math.min(endIdx, (startIdx + 16) - (startIdx & 15));

            bitSet.set(startIdx, endIdx);
            int xStart = startIdx & 15;
            int xEnd = endIdx - 1 & 15;
            int y = startIdx >>> (ClientHelper.getChunkShift() << 1);
            int z = startIdx >>> ClientHelper.getChunkShift() & 15;
            // Face bits: 1 and 2 for x low and high, 4 and 8 for reaching layer minSectionY or
            // maxSectionY, 16 and 32 for z low and high.
            int faceFlags = 0;
            if (xStart == 0)
                faceFlags |= 1;
            if (xStart == 15 || xEnd == 15)
                faceFlags |= 2;
            if (z == 0)
                faceFlags |= 16;
            if (z == 15) {
                faceFlags |= 32;
            } else {
                // Neighbours are queued as start<<16 | end index ranges. The seed queues only the
                // next row in z and the next layer, because every cell with a lower index is
                // already set.
                intRingBuffer.push(startIdx + 16 << 16 | endIdx + 16);
            }
            if (y == this.minSectionY) {
                faceFlags |= 4;
                // All layers below minSectionY are clear, so reaching this layer joins that slab,
                // which touches all four side faces: 51 is 1|2|16|32.
                if (this.minSectionY > 0)
                    faceFlags |= 51;
            }

            if (y == this.maxSectionY) {
                faceFlags |= 8;
                if (this.maxSectionY < 15)
                    faceFlags |= 51;
            } else {
                intRingBuffer.push(startIdx + 256 << 16 | endIdx + 256);
            }
            // Pops inline from the public ring-buffer fields; head equal to tail means empty,
            // signalled by -1.
            while (true) {
                int packed;
                if (intRingBuffer.head == intRingBuffer.tail) {
                    packed = -1;
                } else {
                    packed = intRingBuffer.buffer[intRingBuffer.head];
                    intRingBuffer.head = intRingBuffer.head + 1 & intRingBuffer.buffer.length - 1;
                }
                if (packed != -1) {
                    int rangeStart = packed >>> 16;
                    int rangeEnd = packed & 65535;
                    int clearIdx;
                    // Skip a queued range whose cells are all set already.
                    if ((clearIdx = bitSet.nextClearBit(rangeStart)) >= rangeEnd)
                        continue;
                    int setIdx = bitSet.nextSetBit(clearIdx + 1);
                    xStart = clearIdx & 15;
                    // Here xEnd holds the index where the next row starts, not an x coordinate;
                    // the run is cut there.
                    xEnd = clearIdx + 16 - xStart;
                    if (setIdx == -1 || setIdx > xEnd)
                        setIdx = xEnd;
                    if (setIdx < rangeEnd)
                        intRingBuffer.push(setIdx + 1 << 16 | rangeEnd);
                    // A run found at the very start of its range may continue left past it; scan
                    // back to just after the last set cell in the row, or to the row start.
                    if (clearIdx == rangeStart && xStart > 0) {
                        if (!bitSet.get(clearIdx - 1)) {
                            int prevSet;
                            if ((prevSet = bitSet.nextSetBit(clearIdx - xStart)) != -1 && prevSet <= clearIdx) {
                                ClientHelper.requireTrue(prevSet != clearIdx);
                                int i;
                                while ((i = bitSet.nextSetBit(prevSet + 1)) < clearIdx && i != -1)
                                    prevSet = i;
                                clearIdx = prevSet + 1;
                                ClientHelper.requireTrue(!bitSet.get(clearIdx));
                                ClientHelper.requireTrue(bitSet.get(clearIdx - 1));
                                ClientHelper.requireTrue((clearIdx & 15) > 0);
                            } else {
                                clearIdx -= xStart;
                            }
                        }
                        xStart = clearIdx & 15;
                    }
                    // The run must now be maximal: a set cell or row edge on both sides, non-empty
                    // and at most 16 cells.
                    ClientHelper.requireTrue((bitSet.get(clearIdx - 1) || (clearIdx & 15) == 0));
                    ClientHelper.requireTrue((bitSet.get(setIdx) || (setIdx & 15) == 0));
                    ClientHelper.requireTrue(setIdx - clearIdx <= 16);
                    ClientHelper.requireTrue(setIdx > clearIdx);
                    bitSet.set(clearIdx, setIdx);

                    xEnd = setIdx - 1 & 15;
                    y = clearIdx >>> (ClientHelper.getChunkShift() << 1);
                    z = clearIdx >>> ClientHelper.getChunkShift() & 15;
                    if (xStart == 0)
                        faceFlags |= 1;
                    if (xStart == 15 || xEnd == 15)
                        faceFlags |= 2;
                    // Queue the same x span in the four neighbour rows, z-1 and z+1 (16 apart) and
                    // the layers below and above (256 apart), except past an edge.
                    if (z == 0) {
                        faceFlags |= 16;
                    } else {
                        intRingBuffer.push((clearIdx - 16) << 16 | setIdx - 16);
                    }
                    if (z == 15) {
                        faceFlags |= 32;
                    } else {

                        // For clearIdx 291 and setIdx 295 this queues (307<<16)|311.
                        intRingBuffer.push((clearIdx + 16) << 16 | setIdx + 16);
                    }
                    if (y == this.minSectionY) {
                        faceFlags |= 4;
                        if (this.minSectionY > 0)
                            faceFlags |= 51;
                    } else {

                        intRingBuffer.push((clearIdx - 256) << 16 | setIdx - 256);
                    }
                    if (y == this.maxSectionY) {
                        faceFlags |= 8;
                        if (this.maxSectionY < 15)
                            faceFlags |= 51;
                    } else {

                        intRingBuffer.push((clearIdx + 256) << 16 | setIdx + 256);
                    }
                    // 63 means all six faces; the region can add nothing more, so the fill stops
                    // here.
                    if (faceFlags != 63)
                        continue;
                }
                // Reached when the queue is empty or all faces are hit; the region's face set
                // becomes pairs in result, and once every pair is set no region can add more.
                if ((result |= ClientHelper.buildSideMask(faceFlags)) == 68719476735L)
                    return result;
                break;
            }
        }

        return result;
    }

    private ExtendedBlockStorage storage;
    /**
     * Set by fillOpaqueBits and read by collectFaces and the dump, so fillOpaqueBits must run
     * first.
     */
    private int minSectionY;
    private int maxSectionY;
    private static boolean assertionsDisabled =
            !FrustumFields.class.desiredAssertionStatus();

}
