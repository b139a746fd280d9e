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

/**
 * Packs sprites into one atlas that grows from the top-left corner up to maxSize on each side.
 * Free space is kept only as squares, and positions, sizes and free rectangles stay multiples of
 * minSize.
 */
public final class SpritePacker
{
    /**
     * Index into "DR". It toggles after every undirected expansion, so the atlas grows down and
     * right in turn.
     */
    private int usedTurn;
    /**
     * Maps each sprite to the top-left corner where it was placed.
     */
    public final Map positions;
    private int minSize;
    public int usedWidth;
    public int usedHeight;
    /**
     * Maps a side length to a queue of free squares of that side. The TreeMap order lets
     * ceilingEntry find the smallest square that fits and lastKey give the largest.
     */
    public final NavigableMap freeSpaces;
    private boolean splitSpace;
    private boolean spread;
    private int maxSize;

    /**
     * Removes and returns the smallest free square whose side is at least i. If none exists, the
     * atlas grows until one does. expand throws once both sides reach maxSize, so the loop cannot
     * run forever.
     */
    private Rectangle findFreeRect(int i)
    {
        // Grow the atlas until a free space of at least the requested size exists
        while(true)
        {
            ClientHelper.requireTrue(i > 0);
            Map.Entry entry;
            if((entry = freeSpaces.ceilingEntry(i)) != null)
            {
                Queue queue;
                Rectangle rectangle = (Rectangle)(queue = (Queue)entry.getValue()).remove();
                if(queue.isEmpty())
                {
                    // An emptied bucket is dropped, because a later remove() on an empty
                    // ArrayDeque would throw and lastKey would report a size that has no free
                    // square.
                    freeSpaces.remove(entry.getKey());
                }
                int width = rectangle.width;
                ClientHelper.requireTrue(width > 0);
                int height = rectangle.height;
                ClientHelper.requireTrue(height > 0);
                int x = rectangle.x;
                int width1 = rectangle.width;
                ClientHelper.requireTrue(x + width1 <= usedWidth);
                int y = rectangle.y;
                int height1 = rectangle.height;
                ClientHelper.requireTrue(y + height1 <= usedHeight);
                ClientHelper.requireTrue(isAligned(rectangle.x));
                ClientHelper.requireTrue(isAligned(rectangle.y));
                ClientHelper.requireTrue(isAligned(rectangle.width));
                ClientHelper.requireTrue(isAligned(rectangle.height));
                return rectangle;
            }
            // The new strip may be cut into squares smaller than i, so the lookup is repeated.
            addFreeRect(expand(i, 'X'));
        }
    }

    /**
     * A top-level packer always splits free space into aligned power-of-two squares.
     */
    public SpritePacker(int minSize, boolean spread, int initSize)
    {
        this(minSize, spread, initSize, true);
    }

    /**
     * Places sprites i to j-1, all padded to the same size k. A single sprite is placed directly.
     * Otherwise the sprites are filled into sub-packers without square splitting, and each full
     * sub-packer is merged as one block.
     */
    private void packGroup(List list, int i, int j, int k)
    {
        if(i + 1 >= j)
        {
            for(int index = i; index < j; index++)
            {
                placeSprite((TextureAtlasSprite)list.get(index));
            }
            return;
        }
        int baseSize;
        int packerSize = baseSize = ClientHelper.nextPowerOfTwo(k << 2);
        Integer largestFree;
        // Shrink the sub-packer when the largest free space is smaller than it
        if((largestFree = freeSpaces.isEmpty() ? null : (Integer)freeSpaces.lastKey()) != null && packerSize >= minSize << 1
                && largestFree.intValue() < packerSize)
        {
            // For example, a 256 sub-packer with a largest free square of 128 shrinks to 128. With
            // a largest free square of 64 it shrinks to 64, provided 256 is at least 4 * minSize.
            // The block then fits existing space instead of growing the atlas.
            if(largestFree.intValue() >= packerSize / 2)
            {
                packerSize /= 2;
            } else
            if(packerSize >= minSize << 2 && largestFree.intValue() >= packerSize / 4)
            {
                packerSize /= 4;
            }
        }
        // With k = 48: 4k = 192, which rounds up to a power of two of 256, and 256 / 48 = 5 goes
        // to Errors.square.
        int perPacker = Errors.square(packerSize / k);
        ClientHelper.requireTrue(perPacker > 0);
        // The sub-packer uses spread = false and no splitting, and its maxSize is packerSize
        // rounded down to a multiple of minSize.
        SpritePacker packer = new SpritePacker(minSize, false, packerSize, false);
        int count = 0;
        while(i < j)
        {
            // When the quota is reached the block is merged, and the size is worked out again
            // because the free space has changed.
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
                perPacker = Errors.square(nextSize / k);
                ClientHelper.requireTrue(perPacker > 0);
                packer = new SpritePacker(minSize, false, nextSize, false);
            }
            packer.placeSprite((TextureAtlasSprite)list.get(i));
            i++;
            count++;
        }
        // Merges the last sub-packer, which may be partly filled.
        mergeFrom(packer);
    }

    /**
     * Reserves the other packer's used area as one block, then shifts its free squares and sprite
     * positions by the block's corner. The other packer's rectangles are changed in place, so that
     * packer should not be used afterwards. Returns the block's corner.
     */
    public final Point mergeFrom(SpritePacker spritepacker)
    {
        Point point = place(new Dimension(spritepacker.usedWidth, spritepacker.usedHeight));
        Iterator iterator = spritepacker.freeSpaces.values().iterator();
        while(iterator.hasNext())
        {
            for(Rectangle rectangle : (Queue<Rectangle>)iterator.next())
            {
                rectangle.x += point.x;
                rectangle.y += point.y;
                addFreeRect(rectangle);
            }
        }

        for(Map.Entry entry : (Set<Map.Entry>)spritepacker.positions.entrySet())
        {
            TextureAtlasSprite textureAtlasSprite = (TextureAtlasSprite)entry.getKey();
            Point point1 = (Point)entry.getValue();
            positions.put(textureAtlasSprite, new Point(point.x + point1.x, point.y + point1.y));
        }

        return point;
    }

    /**
     * Stores free space as squares only. Any piece smaller than minSize is dropped and never
     * tracked.
     */
    private void addFreeRect(Rectangle rectangle)
    {
        int min;
        while(true)
        {
            int width = rectangle.width;
            ClientHelper.requireTrue(width > 0);
            int height = rectangle.height;
            ClientHelper.requireTrue(height > 0);
            int x = rectangle.x;
            int width1 = rectangle.width;
            ClientHelper.requireTrue(x + width1 <= usedWidth);
            int y = rectangle.y;
            int height1 = rectangle.height;
            ClientHelper.requireTrue(y + height1 <= usedHeight);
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
                int side = highestOneBit;
                int alignedX = ClientHelper.roundUpToMultiple(rectangle.x, side);
                int alignedY = ClientHelper.roundUpToMultiple(rectangle.y, side);
                // If the aligned square sticks out, it is halved. For example, x=16, y=0, w=h=40:
                // side 32 aligns to x=32, which ends at 64 > 56, so side 16 is used at (16,0).
                if(alignedX + side > rectangle.x + rectangle.width || alignedY + side > rectangle.y + rectangle.height)
                {
                    side /= 2;
                    alignedX = ClientHelper.roundUpToMultiple(rectangle.x, side);
                    alignedY = ClientHelper.roundUpToMultiple(rectangle.y, side);
                }
                // Space below minSize cannot hold a padded sprite, so the whole rectangle is
                // discarded.
                if(side < minSize)
                {
                    return;
                }
                int x1 = rectangle.x;
                int width2 = rectangle.width;
                ClientHelper.requireTrue(alignedX + side <= x1 + width2);
                int y1 = rectangle.y;
                int height2 = rectangle.height;
                ClientHelper.requireTrue(alignedY + side <= y1 + height2);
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
            int width2 = rectangle.width;
            int height2 = rectangle.height;
            // A non-square strip is cut into squares of its short side along its length. For
            // example, 64x16 gives four 16x16 squares. A tail shorter than minSize is dropped.
            if(width2 > height2)
            {
                addFreeRect(new Rectangle(rectangle.x, rectangle.y, height2, height2));
                if(width2 - height2 >= minSize)
                {
                    rectangle = new Rectangle(rectangle.x + height2, rectangle.y, width2 - height2, height2);
                    continue;
                }
            } else
            {
                addFreeRect(new Rectangle(rectangle.x, rectangle.y, width2, width2));
                if(height2 - width2 >= minSize)
                {
                    rectangle = new Rectangle(rectangle.x, rectangle.y + width2, width2, height2 - width2);
                    continue;
                }
            }
            return;
        }
        int width = rectangle.width;
        ClientHelper.requireTrue(width > 0);
        int height = rectangle.height;
        ClientHelper.requireTrue(height > 0);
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
     * Grows the used area by a strip in direction c and returns that strip. step is at least
     * minSize. With splitSpace the used side is first rounded up to a multiple of step, so the
     * strip starts aligned. Throws once both sides are at maxSize.
     */
    private Rectangle expand(int i, char c)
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
                rounded = ClientHelper.nextPowerOfTwo(i);
            } else
            {
                rounded = ClientHelper.roundUpToMultiple(i, minSize);
            }
            int step = Math.max(rounded, minSize);
            // 'X' picks a direction: 'R' grows to the right, 'D' grows downwards
            if(c == 'X')
            {
                if(usedWidth >= maxSize)
                {
                    c = 'D';
                } else
                if(usedHeight >= maxSize)
                {
                    c = 'R';
                } else
                {
                    c = "DR".charAt(usedTurn);
                    usedTurn = (usedTurn + 1) % 2;
                }
                ClientHelper.requireTrue(c == 'D' || c == 'R');
            }
            Rectangle rectangle;
            if(c == 'R')
            {
                int oldWidth = usedWidth;
                // For example, usedWidth 48 and step 32 with splitSpace give 64 + 32 = 96. The
                // returned strip spans 48..96 and includes the gap.
                usedWidth = (splitSpace ? ClientHelper.roundUpToMultiple(usedWidth, step) : usedWidth) + step;
                if(spread)
                {
                    usedWidth = ClientHelper.nextPowerOfTwo(usedWidth);
                }
                // On overflow the side is clamped to maxSize, the leftover becomes free space, and
                // growth retries in the other direction with the same step.
                if(usedWidth > maxSize)
                {
                    usedWidth = maxSize;
                    if(usedWidth - oldWidth >= minSize && usedHeight >= minSize)
                    {
                        addFreeRect(new Rectangle(oldWidth, 0, usedWidth - oldWidth, usedHeight));
                    }
                    c = 'D';
                    i = step;
                    continue;
                }
                // If the atlas is not yet as tall as the strip, it grows down first. The new part
                // under the old width becomes free space, and the strip returned below covers the
                // full new height. For an empty packer this yields one step x step square at
                // (0,0).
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
                    c = 'R';
                    i = step;
                    continue;
                }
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
        // Only the box itself is taken, at the square's corner, and the rest is returned as free
        // space.
        for(Rectangle rectangle1 : (List<Rectangle>)splitAround(rectangle, new Rectangle(rectangle.getLocation(), dimension)))
        {
            addFreeRect(rectangle1);
        }
        return rectangle.getLocation();
    }

    /**
     * Rounds i down to a multiple of minSize, so trimmed bands stay on the grid.
     */
    private int alignUp(int i)
    {
        return ClientHelper.alignDown(i, minSize);
    }

    /**
     * Sizes are padded up to minSize. Only adjacent sprites that share the same non-power-of-two
     * padded size above minSize are grouped for packGroup. All other sprites are placed one at a
     * time. For example, with minSize 16, 40x20 pads to 48 and is grouped, while 32 is placed
     * directly.
     */
    public final void packSprites(List list)
    {
        int groupSize = -1;
        int groupStart = -1;
        for(int index = 0; index < list.size(); index++)
        {
            TextureAtlasSprite textureAtlasSprite;
            int size = ClientHelper.roundUpToMultiple(Math.max((textureAtlasSprite = (TextureAtlasSprite)list.get(index)).func_94211_a(), textureAtlasSprite.func_94216_b()), minSize);
            // A change of size closes the current run before the current sprite is handled, and
            // that sprite may then open a new run.
            if(groupStart != -1 && size != groupSize)
            {
                packGroup(list, groupStart, index, groupSize);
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
                placeSprite(textureAtlasSprite);
            }
        }
        if(groupStart != -1)
        {
            packGroup(list, groupStart, list.size(), groupSize);
        }
    }

    /**
     * Returns the parts of the outer rectangle not covered by the inner one: the top band, then
     * the bottom, left and right bands. The bottom and right bands are trimmed to multiples of
     * minSize from the far edge and dropped if under minSize. For example, outer 64x64, inner
     * 40x20, minSize 16 gives (0,32,64,32) and (48,0,16,32), leaving the strips next to the inner
     * box unused.
     */
    private List splitAround(Rectangle rectangle, Rectangle rectangle1)
    {
        int width = rectangle.width;
        ClientHelper.requireTrue(width > 0);
        int height = rectangle.height;
        ClientHelper.requireTrue(height > 0);
        int x = rectangle.x;
        int width1 = rectangle.width;
        ClientHelper.requireTrue(x + width1 <= usedWidth);
        int y = rectangle.y;
        int height1 = rectangle.height;
        ClientHelper.requireTrue(y + height1 <= usedHeight);
        ClientHelper.requireTrue(isAligned(rectangle.x));
        ClientHelper.requireTrue(isAligned(rectangle.y));
        ClientHelper.requireTrue(isAligned(rectangle.width));
        ClientHelper.requireTrue(isAligned(rectangle.height));
        int width2 = rectangle1.width;
        ClientHelper.requireTrue(width2 > 0);
        int height2 = rectangle1.height;
        ClientHelper.requireTrue(height2 > 0);
        int x1 = rectangle1.x;
        int width3 = rectangle1.width;
        ClientHelper.requireTrue(x1 + width3 <= usedWidth);
        int y1 = rectangle1.y;
        int height3 = rectangle1.height;
        ClientHelper.requireTrue(y1 + height3 <= usedHeight);
        ClientHelper.requireTrue(isAligned(rectangle1.x));
        ClientHelper.requireTrue(isAligned(rectangle1.y));
        int x2 = rectangle1.x;
        int x3 = rectangle.x;
        ClientHelper.requireTrue(x2 >= x3);
        int y2 = rectangle1.y;
        int y3 = rectangle.y;
        ClientHelper.requireTrue(y2 >= y3);
        int x4 = rectangle1.x;
        int width4 = rectangle1.width;
        int x5 = rectangle.x;
        int width5 = rectangle.width;
        ClientHelper.requireTrue(x4 + width4 <= x5 + width5);
        int y4 = rectangle1.y;
        int height4 = rectangle1.height;
        int y5 = rectangle.y;
        int height5 = rectangle.height;
        ClientHelper.requireTrue(y4 + height4 <= y5 + height5);
        // Remaining free parts of the outer rectangle after taking the inner one
        List arraylist = new ArrayList(4);
        int curX = rectangle.x;
        int curY = rectangle.y;
        int curWidth = rectangle.width;
        int curHeight = rectangle.height;
        if(curY < rectangle1.y)
        {
            arraylist.add(new Rectangle(curX, curY, curWidth, rectangle1.y - curY));
            curHeight -= rectangle1.y - curY;
            curY = rectangle1.y;
        }
        if(curHeight - rectangle1.height >= minSize)
        {
            int trimmed = alignUp(curHeight - rectangle1.height);
            arraylist.add(new Rectangle(curX, curY + curHeight - trimmed, curWidth, trimmed));
            curHeight -= trimmed;
        }
        if(curX < rectangle1.x)
        {
            arraylist.add(new Rectangle(curX, curY, rectangle1.x - curX, curHeight));
            curWidth -= rectangle1.x - curX;
            curX = rectangle1.x;
        }
        if(curWidth - rectangle1.width >= minSize)
        {
            int trimmed = alignUp(curWidth - rectangle1.width);
            arraylist.add(new Rectangle(curX + curWidth - trimmed, curY, trimmed, curHeight));
        }
        ClientHelper.requireTrue(ClientHelper.roundUpToMultiple(rectangle1.width, minSize) <= curWidth);
        ClientHelper.requireTrue(ClientHelper.roundUpToMultiple(rectangle1.height, minSize) <= curHeight);
        for(int i = 1; i < arraylist.size(); i++)
        {
            Rectangle part;
            int width7 = (part = (Rectangle)arraylist.get(i)).width;
            ClientHelper.requireTrue(width7 > 0);
            int height7 = part.height;
            ClientHelper.requireTrue(height7 > 0);
            int x7 = part.x;
            int width8 = part.width;
            ClientHelper.requireTrue(x7 + width8 <= usedWidth);
            int y7 = part.y;
            int height8 = part.height;
            ClientHelper.requireTrue(y7 + height8 <= usedHeight);
            int x8 = part.x;
            int x9 = rectangle.x;
            ClientHelper.requireTrue(x8 >= x9);
            int y8 = part.y;
            int y9 = rectangle.y;
            ClientHelper.requireTrue(y8 >= y9);
            int x10 = part.x;
            int width9 = part.width;
            int x11 = rectangle.x;
            int width10 = rectangle.width;
            ClientHelper.requireTrue(x10 + width9 <= x11 + width10);
            int y10 = part.y;
            int height9 = part.height;
            int y11 = rectangle.y;
            int height10 = rectangle.height;
            ClientHelper.requireTrue(y10 + height9 <= y11 + height10);
            ClientHelper.requireTrue(isAligned(part.x));
            ClientHelper.requireTrue(isAligned(part.y));
            ClientHelper.requireTrue(isAligned(part.width));
            ClientHelper.requireTrue(isAligned(part.height));
            if(part.x > rectangle1.x)
            {
                int x12 = part.x;
                int width11 = part.width;
                int x13 = rectangle.x;
                int width12 = rectangle.width;
                ClientHelper.requireTrue(x12 + width11 == x13 + width12);
            }
            if(part.y > rectangle1.y)
            {
                int y12 = part.y;
                int height11 = part.height;
                int y13 = rectangle.y;
                int height12 = rectangle.height;
                ClientHelper.requireTrue(y12 + height11 == y13 + height12);
            }
        }
        return arraylist;
    }

    /**
     * i is minSize, flag is spread and flag1 is splitSpace. maxSize is j rounded down to a
     * multiple of i.
     */
    private SpritePacker(int i, boolean flag, int j, boolean flag1)
    {
        positions = new HashMap();
        freeSpaces = new TreeMap();
        ClientHelper.requireTrue(ClientHelper.nextPowerOfTwo(i) == i);
        maxSize = ClientHelper.alignDown(j, i);
        ClientHelper.requireTrue(maxSize >= i);
        minSize = i;
        spread = flag;
        splitSpace = flag1;
    }

    /**
     * Writes the used size into the stitcher and appends one prepared slot per sprite at its
     * packed corner. Reflection failures are rethrown as RuntimeException.
     */
    public final void applyTo(Stitcher stitcher)
    {
        Class class1 = Stitcher.class;
        CoreTransformer.isEnabled();
        Errors.setIntField(class1, "field_94318_c", stitcher, usedWidth);
        class1 = Stitcher.class;
        CoreTransformer.isEnabled();
        Errors.setIntField(class1, "field_94315_d", stitcher, usedHeight);
        class1 = Stitcher.Slot.class;
        CoreTransformer.isEnabled();
        Field field = Errors.findField(class1, "field_94187_f");
        class1 = Stitcher.class;
        CoreTransformer.isEnabled();
        List list = (List)Errors.readFieldByName(class1, "field_94317_b", stitcher);
        // Hand the computed positions to the stitcher as prepared slots
        try
        {
            for(Map.Entry entry : (Set<Map.Entry>)positions.entrySet())
            {
                TextureAtlasSprite textureatlassprite = (TextureAtlasSprite)entry.getKey();
                Point point = (Point)entry.getValue();
                Stitcher.Holder holder = new Stitcher.Holder(textureatlassprite, 0);
                Stitcher.Slot slot = new Stitcher.Slot(point.x, point.y, 0, 0);
                field.set(slot, holder);
                list.add(slot);
            }
        }
        catch(Exception exception)
        {
            throw new RuntimeException(exception);
        }
    }

    private void placeSprite(TextureAtlasSprite textureatlassprite)
    {
        Point point = place(new Dimension(textureatlassprite.func_94211_a(), textureatlassprite.func_94216_b()));
        positions.put(textureatlassprite, point);
    }
}
