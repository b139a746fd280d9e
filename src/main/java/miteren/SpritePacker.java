/*
 * Packs texture sprites into one atlas area and records each sprite's top-left corner in
 * positions. Free space is kept as squares bucketed by side length in freeSpaces. place takes the
 * smallest fitting square from findFreeRect, which grows the used area through expand when none
 * fits, and what is left around the box goes back through splitAround and addFreeRect. Runs of
 * equal padded sizes are packed in sub-packers that mergeFrom places as one block. After packing,
 * applyTo copies the size and positions into a Stitcher.
 */
package miteren;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.client.renderer.texture.Stitcher;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public final class SpritePacker
{
    /**
     * Index into "DR" used when expand gets 'X'. It alternates between 0 and 1, so growth without
     * a given direction goes down, then right, then down again.
     */
    private int usedTurn;
    public final Map positions;
    /**
     * A power of two, checked by the constructor. Every stored free square and every corner handed
     * out is a multiple of it.
     */
    private int minSize;
    /**
     * usedWidth and usedHeight are the extent used so far. Only expand and the first-box case in
     * place grow them, and they stay at most maxSize.
     */
    public int usedWidth;
    public int usedHeight;
    /**
     * Maps a side length to a FIFO queue of free squares of that side. addFreeRect stores only
     * squares, so each key equals the width and height of its rectangles.
     */
    public final NavigableMap freeSpaces;
    /**
     * True only for packers made by the public constructor. It makes addFreeRect keep power-of-two
     * squares aligned to their own side, and makes expand start new strips on such boundaries.
     */
    private boolean splitSpace;
    /**
     * When true, expand rounds each grown side up to a power of two, and place skips the shortcut
     * that sizes an empty packer to its first box.
     */
    private boolean spread;
    private int maxSize;

    /**
     * Removes and returns the smallest free square whose side is at least size. If none exists, the
     * atlas grows until one does. expand throws once both sides reach maxSize, so the loop cannot
     * run forever.
     */
    private Rectangle findFreeRect(int size)
    {
        // Grow the atlas until a free space of at least the requested size exists
        while(true)
        {
            ClientHelper.requireTrue(size > 0);
            Map.Entry entry;
            // ceilingEntry picks the smallest side not below size, so a request of 48 takes a 64
            // square before a 128 one.
            if((entry = freeSpaces.ceilingEntry(size)) != null)
            {
                Queue queue;
                Rectangle rectangle = (Rectangle)(queue = (Queue)entry.getValue()).remove();
                // Dropping an empty bucket keeps ceilingEntry from returning a queue whose remove
                // would throw NoSuchElementException.
                if(queue.isEmpty())
                {
                    freeSpaces.remove(entry.getKey());
                }
                // These checks restate what every stored square keeps: positive sides, a place
                // inside the used area, and values that are all multiples of minSize.
                ClientHelper.requireTrue(rectangle.width > 0);
                ClientHelper.requireTrue(rectangle.height > 0);
                ClientHelper.requireTrue(rectangle.x + rectangle.width <= usedWidth);
                ClientHelper.requireTrue(rectangle.y + rectangle.height <= usedHeight);
                ClientHelper.requireTrue(isAligned(rectangle.x));
                ClientHelper.requireTrue(isAligned(rectangle.y));
                ClientHelper.requireTrue(isAligned(rectangle.width));
                ClientHelper.requireTrue(isAligned(rectangle.height));
                return rectangle;
            }
            // The new strip may be cut into squares smaller than size, so the lookup is repeated.
            addFreeRect(expand(size, 'X'));
        }
    }

    public SpritePacker(int minSize, boolean spread, int maxSize)
    {
        this(minSize, spread, maxSize, true);
    }

    /**
     * Places sprites start to end-1, all padded to size. A single sprite is placed directly.
     * Otherwise the sprites are filled into sub-packers without square splitting, and each full
     * sub-packer is merged as one block.
     */
    private void packGroup(List sprites, int start, int end, int size)
    {
        if(start + 1 >= end)
        {
            for(int index = start; index < end; index++)
            {
                placeSprite((TextureAtlasSprite)sprites.get(index));
            }
            return;
        }
        int baseSize;
        // Each sub-packer starts at the next power of two above four sprite sides; a size of 48
        // gives 256.
        int packerSize = baseSize = ClientHelper.nextPowerOfTwo(size << 2);
        Integer largestFree;
        // Shrink the sub-packer when the largest free space is smaller than it
        if((largestFree = freeSpaces.isEmpty() ? null : (Integer)freeSpaces.lastKey()) != null && packerSize >= minSize << 1
                && largestFree.intValue() < packerSize)
        {
            // With baseSize 256 and minSize 16, a largest free square of 128 gives 128 and one of
            // 64 gives 64, so the block fits existing space; a largest square of 32 keeps 256.
            if(largestFree.intValue() >= packerSize / 2)
            {
                packerSize /= 2;
            } else
            if(packerSize >= minSize << 2 && largestFree.intValue() >= packerSize / 4)
            {
                packerSize /= 4;
            }
        }
        // With size 48: 4 * 48 = 192 rounds up to a power of two of 256, and 256 / 48 = 5 goes
        // to Errors.square.
        int perPacker = Errors.square(packerSize / size);
        ClientHelper.requireTrue(perPacker > 0);
        // The sub-packer neither splits nor spreads, so it grows only in minSize-padded steps up
        // to packerSize.
        SpritePacker packer = new SpritePacker(minSize, false, packerSize, false);
        int count = 0;
        while(start < end)
        {
            // Once perPacker sprites are in, the full sub-packer is merged. The size of the next
            // one is chosen again from baseSize against the free squares as the merge has left
            // them.
            if(count == perPacker)
            {
                count = 0;
                mergeFrom(packer);
                int nextSize = baseSize;
                Integer nextLargestFree;
                if((nextLargestFree = freeSpaces.isEmpty() ? null : (Integer)freeSpaces.lastKey()) != null && nextSize >= minSize << 1
                        && nextLargestFree.intValue() < nextSize)
                {
                    if(nextLargestFree.intValue() >= nextSize / 2)
                    {
                        nextSize /= 2;
                    } else
                    if(nextSize >= minSize << 2 && nextLargestFree.intValue() >= nextSize / 4)
                    {
                        nextSize /= 4;
                    }
                }
                perPacker = Errors.square(nextSize / size);
                ClientHelper.requireTrue(perPacker > 0);
                packer = new SpritePacker(minSize, false, nextSize, false);
            }
            packer.placeSprite((TextureAtlasSprite)sprites.get(start));
            start++;
            count++;
        }
        // Merges the last sub-packer, which may be only partly filled but holds at least one
        // sprite.
        mergeFrom(packer);
    }

    /**
     * Reserves a box the size of other's used area and returns its corner. other's free squares
     * are shifted by the corner and fed through this packer's addFreeRect, so with splitSpace they
     * may be cut further and pieces that cannot hold an aligned minSize square are lost. The
     * shifted rectangles are other's own objects, so other must not be used afterwards.
     */
    public final Point mergeFrom(SpritePacker other)
    {
        Point corner = place(new Dimension(other.usedWidth, other.usedHeight));
        Iterator iterator = other.freeSpaces.values().iterator();
        while(iterator.hasNext())
        {
            for(Rectangle rectangle : (Queue<Rectangle>)iterator.next())
            {
                rectangle.x += corner.x;
                rectangle.y += corner.y;
                addFreeRect(rectangle);
            }
        }

        for(Map.Entry entry : (Set<Map.Entry>)other.positions.entrySet())
        {
            TextureAtlasSprite sprite = (TextureAtlasSprite)entry.getKey();
            Point position = (Point)entry.getValue();
            positions.put(sprite, new Point(corner.x + position.x, corner.y + position.y));
        }

        return corner;
    }

    /**
     * Cuts a free rectangle into squares and queues each under its side. An aligned non-square
     * rectangle loses squares of its short side from the left or top until it is square. With
     * splitSpace, squares must also be powers of two aligned to their own side, so other
     * rectangles are carved first.
     */
    private void addFreeRect(Rectangle rectangle)
    {
        int min;
        while(true)
        {
            ClientHelper.requireTrue(rectangle.width > 0);
            ClientHelper.requireTrue(rectangle.height > 0);
            ClientHelper.requireTrue(rectangle.x + rectangle.width <= usedWidth);
            ClientHelper.requireTrue(rectangle.y + rectangle.height <= usedHeight);
            ClientHelper.requireTrue(isAligned(rectangle.x));
            ClientHelper.requireTrue(isAligned(rectangle.y));
            ClientHelper.requireTrue(isAligned(rectangle.width));
            ClientHelper.requireTrue(isAligned(rectangle.height));
            int highestOneBit;
            if((highestOneBit = Integer.highestOneBit(min = Math.min(rectangle.width, rectangle.height))) != min)
            {
                ClientHelper.requireTrue(ClientHelper.nextPowerOfTwo(min) == highestOneBit << 1);
            }
            // Carve out the largest aligned power-of-two square and re-add the remainder
            if(splitSpace && (min != highestOneBit || !ClientHelper.isAligned(rectangle.x, min) || !ClientHelper.isAligned(rectangle.y, min)))
            {
                // With minSize 16, (16,0,48,48) has min 48, so side 32 and x rounded up to 32 give
                // (32,0,32,32). The rest, (16,32,48,16) and (16,0,16,32), recurses into 16-pixel
                // squares.
                int side = highestOneBit;
                int alignedX = ClientHelper.roundUpToMultiple(rectangle.x, side);
                int alignedY = ClientHelper.roundUpToMultiple(rectangle.y, side);
                // One halving is tried when the aligned square runs past the rectangle. For
                // (16,0,32,32), x rounds to 32 and 32 + 32 passes 48, so a side of 16 at x 16 is
                // used.
                if(alignedX + side > rectangle.x + rectangle.width || alignedY + side > rectangle.y + rectangle.height)
                {
                    side /= 2;
                    alignedX = ClientHelper.roundUpToMultiple(rectangle.x, side);
                    alignedY = ClientHelper.roundUpToMultiple(rectangle.y, side);
                }
                // A rectangle that cannot hold an aligned minSize square is discarded whole.
                if(side < minSize)
                {
                    return;
                }
                ClientHelper.requireTrue(alignedX + side <= rectangle.x + rectangle.width);
                ClientHelper.requireTrue(alignedY + side <= rectangle.y + rectangle.height);
                Rectangle square = new Rectangle(alignedX, alignedY, side, side);
                addFreeRect(square);
                for(Rectangle rest : (List<Rectangle>)splitAround(rectangle, square))
                {
                    addFreeRect(rest);
                }
                return;
            }
            if(rectangle.width == rectangle.height)
            {
                break;
            }
            int width = rectangle.width;
            int height = rectangle.height;
            // Both sides are multiples of minSize, so a positive rest is at least minSize and is
            // handled on the next pass; (0,0,64,32) yields (0,0,32,32) and then (32,0,32,32).
            if(width > height)
            {
                addFreeRect(new Rectangle(rectangle.x, rectangle.y, height, height));
                if(width - height >= minSize)
                {
                    rectangle = new Rectangle(rectangle.x + height, rectangle.y, width - height, height);
                    continue;
                }
            } else
            {
                addFreeRect(new Rectangle(rectangle.x, rectangle.y, width, width));
                if(height - width >= minSize)
                {
                    rectangle = new Rectangle(rectangle.x, rectangle.y + width, width, height - width);
                    continue;
                }
            }
            return;
        }
        ClientHelper.requireTrue(rectangle.width > 0);
        ClientHelper.requireTrue(rectangle.height > 0);
        // Free squares are bucketed by their side length
        Queue queue;
        if((queue = (Queue)freeSpaces.get(min)) == null)
        {
            queue = new ArrayDeque();
            freeSpaces.put(min, queue);
        }
        queue.add(rectangle);
    }

    private boolean isAligned(int i)
    {
        return ClientHelper.isAligned(i, minSize);
    }

    /**
     * Grows the used area by a strip toward direction and returns that strip. step is at least
     * minSize. With splitSpace the used side is first rounded up to a multiple of step, so the
     * strip starts aligned. Throws once both sides are at maxSize.
     */
    private Rectangle expand(int size, char direction)
    {
        while(true)
        {
            ClientHelper.requireTrue(usedWidth <= maxSize);
            ClientHelper.requireTrue(usedHeight <= maxSize);
            if(usedWidth >= maxSize && usedHeight >= maxSize)
            {
                throw new RuntimeException("Can't fit all textures, use lower resolution texture packs or remove mods.");
            }
            int rounded;
            if(splitSpace)
            {
                // With splitSpace the step is a power of two, so size 48 gives 64. Without it the
                // size is only padded to minSize, so 48 stays 48 when minSize is 16.
                rounded = ClientHelper.nextPowerOfTwo(size);
            } else
            {
                rounded = ClientHelper.roundUpToMultiple(size, minSize);
            }
            int step = Math.max(rounded, minSize);
            // 'X' picks a direction: 'R' grows to the right, 'D' grows downwards
            if(direction == 'X')
            {
                if(usedWidth >= maxSize)
                {
                    direction = 'D';
                } else
                if(usedHeight >= maxSize)
                {
                    direction = 'R';
                } else
                {
                    direction = "DR".charAt(usedTurn);
                    usedTurn = (usedTurn + 1) % 2;
                }
                ClientHelper.requireTrue(direction == 'D' || direction == 'R');
            }
            Rectangle rectangle;
            if(direction == 'R')
            {
                int oldWidth = usedWidth;
                // The gap between oldWidth and the rounded width belongs to the returned strip,
                // and addFreeRect cuts it into aligned squares. Width 48 with step 32 becomes 64 +
                // 32 = 96, with the strip starting at 48.
                usedWidth = (splitSpace ? ClientHelper.roundUpToMultiple(usedWidth, step) : usedWidth) + step;
                if(spread)
                {
                    usedWidth = ClientHelper.nextPowerOfTwo(usedWidth);
                }
                // On overflow the width is clamped and the leftover column is kept free if it is
                // usable. The loop then retries downward, with size set to step.
                if(usedWidth > maxSize)
                {
                    usedWidth = maxSize;
                    if(usedWidth - oldWidth >= minSize && usedHeight >= minSize)
                    {
                        addFreeRect(new Rectangle(oldWidth, 0, usedWidth - oldWidth, usedHeight));
                    }
                    direction = 'D';
                    size = step;
                    continue;
                }
                // A strip shorter than step could not hold the request, so the atlas first grows
                // down. The part of that band under the old columns is stored as free space; the
                // rest lies inside the returned strip.
                if(usedHeight < step)
                {
                    Rectangle filler = expand(step, 'D');
                    if(oldWidth > 0)
                    {
                        filler.width = oldWidth;
                        addFreeRect(filler);
                    }
                }
                rectangle = new Rectangle(oldWidth, 0, usedWidth - oldWidth, usedHeight);
            } else
            {
                int oldHeight = usedHeight;
                usedHeight = (splitSpace ? ClientHelper.roundUpToMultiple(usedHeight, step) : usedHeight) + step;
                if(spread)
                {
                    usedHeight = ClientHelper.nextPowerOfTwo(usedHeight);
                }
                if(usedHeight > maxSize)
                {
                    usedHeight = maxSize;
                    if(usedHeight - oldHeight >= minSize && usedWidth >= minSize)
                    {
                        addFreeRect(new Rectangle(0, oldHeight, usedWidth, usedHeight - oldHeight));
                    }
                    direction = 'R';
                    size = step;
                    continue;
                }
                // From an empty splitSpace packer asked for 48: 'X' picks 'D', the height becomes
                // 64, and the nested call widens to 64 and returns (0,0,64,64). That filler is
                // dropped because oldHeight is 0.
                if(usedWidth < step)
                {
                    Rectangle filler = expand(step, 'R');
                    if(oldHeight > 0)
                    {
                        filler.height = oldHeight;
                        addFreeRect(filler);
                    }
                }
                rectangle = new Rectangle(0, oldHeight, usedWidth, usedHeight - oldHeight);
            }
            return rectangle;
        }
    }

    /**
     * Puts a width x height box into the smallest free square that covers its larger side. A
     * zero-sized box gets (0,0) and reserves nothing. An empty non-spread packer sizes its used
     * area to the first box rounded up to minSize, so sub-packers start exactly one sprite large;
     * a box larger than maxSize goes to findFreeRect instead, which fails once the atlas is full.
     */
    private Point place(Dimension dimension)
    {
        int max;
        if((max = Math.max(dimension.width, dimension.height)) == 0)
        {
            return new Point(0, 0);
        }
        Rectangle rectangle;
        if(!spread && usedWidth == 0 && usedHeight == 0 && max <= maxSize)
        {
            usedWidth = ClientHelper.roundUpToMultiple(dimension.width, minSize);
            usedHeight = ClientHelper.roundUpToMultiple(dimension.height, minSize);
            rectangle = new Rectangle(0, 0, usedWidth, usedHeight);
        } else
        {
            rectangle = findFreeRect(max);
        }
        // Returns the rest of the chosen square around the box. A 64 square at (0,0) holding a
        // 48x32 sprite with minSize 16 gives back (0,32,64,32) and (48,0,16,32). In the first-box
        // case nothing is left.
        for(Rectangle rest : (List<Rectangle>)splitAround(rectangle, new Rectangle(rectangle.getLocation(), dimension)))
        {
            addFreeRect(rest);
        }
        return rectangle.getLocation();
    }

    private int alignDown(int i)
    {
        return ClientHelper.alignDown(i, minSize);
    }

    /**
     * Places sprites in list order, padding each larger side to minSize. A padded side equal to
     * minSize or a power of two is placed directly. A run of adjacent sprites sharing another
     * padded side goes to packGroup. With minSize 16 and sides 48, 48, 32, 20, the two 48s are
     * packed as a group when 32 arrives, and 32 and 20 (padded to 32) are placed alone.
     */
    public final void packSprites(List sprites)
    {
        int groupSize = -1;
        int groupStart = -1;
        for(int index = 0; index < sprites.size(); index++)
        {
            TextureAtlasSprite sprite;
            int size = ClientHelper.roundUpToMultiple(Math.max((sprite = (TextureAtlasSprite)sprites.get(index)).func_94211_a(), sprite.func_94216_b()), minSize);
            // A change of padded size closes the open group before the current sprite is handled,
            // so equal sizes separated by other sizes form separate groups.
            if(groupStart != -1 && size != groupSize)
            {
                packGroup(sprites, groupStart, index, groupSize);
                groupStart = -1;
            }
            if(size > minSize && !ClientHelper.isPowerOfTwo(size))
            {
                if(groupStart == -1)
                {
                    groupStart = index;
                    groupSize = size;
                } else
                {
                    ClientHelper.requireTrue(size == groupSize);
                }
            } else
            {
                placeSprite(sprite);
            }
        }
        if(groupStart != -1)
        {
            packGroup(sprites, groupStart, sprites.size(), groupSize);
        }
    }

    /**
     * Splits outer minus inner into up to four bands: above, below, left and right of inner. The
     * bottom and right bands are cut to a multiple of minSize and pushed to outer's far edge. An
     * outer 64 tall with an inner 40 tall gives a band 16 tall at offset 48, leaving rows 40 to 47
     * unused.
     */
    private List splitAround(Rectangle outer, Rectangle inner)
    {
        ClientHelper.requireTrue(outer.width > 0);
        ClientHelper.requireTrue(outer.height > 0);
        ClientHelper.requireTrue(outer.x + outer.width <= usedWidth);
        ClientHelper.requireTrue(outer.y + outer.height <= usedHeight);
        ClientHelper.requireTrue(isAligned(outer.x));
        ClientHelper.requireTrue(isAligned(outer.y));
        ClientHelper.requireTrue(isAligned(outer.width));
        ClientHelper.requireTrue(isAligned(outer.height));
        ClientHelper.requireTrue(inner.width > 0);
        ClientHelper.requireTrue(inner.height > 0);
        ClientHelper.requireTrue(inner.x + inner.width <= usedWidth);
        ClientHelper.requireTrue(inner.y + inner.height <= usedHeight);
        ClientHelper.requireTrue(isAligned(inner.x));
        ClientHelper.requireTrue(isAligned(inner.y));
        ClientHelper.requireTrue(inner.x >= outer.x);
        ClientHelper.requireTrue(inner.y >= outer.y);
        ClientHelper.requireTrue(inner.x + inner.width <= outer.x + outer.width);
        ClientHelper.requireTrue(inner.y + inner.height <= outer.y + outer.height);
        // Remaining free parts of the outer rectangle after taking the inner one
        List parts = new ArrayList(4);
        // These shrink toward inner as each band is cut off, so later bands do not overlap earlier
        // ones.
        int curX = outer.x;
        int curY = outer.y;
        int curWidth = outer.width;
        int curHeight = outer.height;
        if(curY < inner.y)
        {
            parts.add(new Rectangle(curX, curY, curWidth, inner.y - curY));
            curHeight -= inner.y - curY;
            curY = inner.y;
        }
        if(curHeight - inner.height >= minSize)
        {
            int trimmed = alignDown(curHeight - inner.height);
            parts.add(new Rectangle(curX, curY + curHeight - trimmed, curWidth, trimmed));
            curHeight -= trimmed;
        }
        if(curX < inner.x)
        {
            parts.add(new Rectangle(curX, curY, inner.x - curX, curHeight));
            curWidth -= inner.x - curX;
            curX = inner.x;
        }
        if(curWidth - inner.width >= minSize)
        {
            int trimmed = alignDown(curWidth - inner.width);
            parts.add(new Rectangle(curX + curWidth - trimmed, curY, trimmed, curHeight));
        }
        ClientHelper.requireTrue(ClientHelper.roundUpToMultiple(inner.width, minSize) <= curWidth);
        ClientHelper.requireTrue(ClientHelper.roundUpToMultiple(inner.height, minSize) <= curHeight);
        for(int i = 1; i < parts.size(); i++)
        {
            Rectangle part = (Rectangle)parts.get(i);
            ClientHelper.requireTrue(part.width > 0);
            ClientHelper.requireTrue(part.height > 0);
            ClientHelper.requireTrue(part.x + part.width <= usedWidth);
            ClientHelper.requireTrue(part.y + part.height <= usedHeight);
            ClientHelper.requireTrue(part.x >= outer.x);
            ClientHelper.requireTrue(part.y >= outer.y);
            ClientHelper.requireTrue(part.x + part.width <= outer.x + outer.width);
            ClientHelper.requireTrue(part.y + part.height <= outer.y + outer.height);
            ClientHelper.requireTrue(isAligned(part.x));
            ClientHelper.requireTrue(isAligned(part.y));
            ClientHelper.requireTrue(isAligned(part.width));
            ClientHelper.requireTrue(isAligned(part.height));
            if(part.x > inner.x)
            {
                ClientHelper.requireTrue(part.x + part.width == outer.x + outer.width);
            }
            if(part.y > inner.y)
            {
                ClientHelper.requireTrue(part.y + part.height == outer.y + outer.height);
            }
        }
        return parts;
    }

    /**
     * maxSize is rounded down to a multiple of minSize.
     */
    private SpritePacker(int minSize, boolean spread, int maxSize, boolean splitSpace)
    {
        positions = new HashMap();
        freeSpaces = new TreeMap();
        // minSize must be a power of two, and the aligned maxSize must still hold one minSize
        // square.
        ClientHelper.requireTrue(ClientHelper.nextPowerOfTwo(minSize) == minSize);
        this.maxSize = ClientHelper.alignDown(maxSize, minSize);
        ClientHelper.requireTrue(this.maxSize >= minSize);
        this.minSize = minSize;
        this.spread = spread;
        this.splitSpace = splitSpace;
    }

    /**
     * Writes the used width and height into two int fields of stitcher. For each sprite it then
     * links a new Holder to a Slot at the sprite's corner and appends the slot to the stitcher's
     * list. Each call appends the slots again, and reflection errors are rethrown as
     * RuntimeException.
     */
    public final void applyTo(Stitcher stitcher)
    {
        CoreTransformer.ensureInitialized();
        Errors.setIntField(Stitcher.class, "field_94318_c", stitcher, usedWidth);
        CoreTransformer.ensureInitialized();
        Errors.setIntField(Stitcher.class, "field_94315_d", stitcher, usedHeight);
        CoreTransformer.ensureInitialized();
        Field holderField = Errors.findField(Stitcher.Slot.class, "field_94187_f");
        CoreTransformer.ensureInitialized();
        List slots = (List)Errors.readFieldByName(Stitcher.class, "field_94317_b", stitcher);
        // Hand the computed positions to the stitcher as prepared slots
        try
        {
            for(Map.Entry entry : (Set<Map.Entry>)positions.entrySet())
            {
                TextureAtlasSprite sprite = (TextureAtlasSprite)entry.getKey();
                Point corner = (Point)entry.getValue();
                Stitcher.Holder holder = new Stitcher.Holder(sprite, 0);
                Stitcher.Slot slot = new Stitcher.Slot(corner.x, corner.y, 0, 0);
                holderField.set(slot, holder);
                slots.add(slot);
            }
        }
        catch(Exception exception)
        {
            throw new RuntimeException(exception);
        }
    }

    private void placeSprite(TextureAtlasSprite sprite)
    {
        // Places the sprite's own width and height, not its padded side, so the unused part of its
        // square goes back to the free list.
        Point corner = place(new Dimension(sprite.func_94211_a(), sprite.func_94216_b()));
        positions.put(sprite, corner);
    }
}
