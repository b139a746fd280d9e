/*
 * Sort order for atlas sprites by their larger side. Sprites whose larger sides are equal compare
 * as 0, so the sort decides their order.
 */
package miteren;

import java.util.Comparator;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public final class SpriteSizeComparator
    implements Comparator
{

    public SpriteSizeComparator()
    {
    }

    // Orders sprites by their larger side, biggest first
    @Override
    public final int compare(Object first, Object second)
    {
        TextureAtlasSprite firstSprite = (TextureAtlasSprite)first;
        TextureAtlasSprite secondSprite = (TextureAtlasSprite)second;
        int firstSide = Math.max(firstSprite.func_94211_a(), firstSprite.func_94216_b());
        int secondSide = Math.max(secondSprite.func_94211_a(), secondSprite.func_94216_b());
        // Returns second minus first: sides 64 and 16 give -48, so the 64 sorts first.
        return secondSide - firstSide;
    }
}
