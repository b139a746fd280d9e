package miteren;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.RenderGlobal;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.culling.ClippingHelper;
import net.minecraft.client.renderer.culling.ClippingHelperImpl;
import net.minecraft.client.renderer.culling.Frustrum;
import net.minecraft.client.renderer.culling.ICamera;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.Stitcher;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.shader.TesselatorVertexState;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.ResourceLocation;

import org.apache.commons.lang3.mutable.MutableObject;

/**
 * Static client-side entry points that forward to ClientHelper. A boolean method returns true
 * unless it passes on ClientHelper's own result.
 */
public class ClientHooks
{
    /**
     * minY is not forwarded; only the x and z corners reach ClientHelper.
     */
    public static void markRegionDirty(RenderGlobal renderer, int minX, int minY, int minZ)
    {
        ClientHelper.repositionRenderers(renderer, minX, minZ);
    }


    public static void stitchTextures(TextureMap textures)
    {
        ClientHelper.prepareAtlasSprites(textures);
    }


    /**
     * Puts the culling info into the holder and always returns true.
     */
    public static boolean fetchCullingInfo(RenderGlobal renderer, MutableObject IGNORED)
    {
        IGNORED.setValue(ClientHelper.getEntityStatsString());
        return true;
    }


    public static int computeLodLevel(int baseChunkDistance, int maxRenderRegions, int prevRegionCount,
            int renderPass, boolean noWorldChanges)
    {
        return ClientHelper.blendColors(baseChunkDistance, maxRenderRegions, prevRegionCount, renderPass, noWorldChanges);
    }


    /**
     * The sprite is prepared before it goes to the stitcher, so the stitcher only receives
     * prepared sprites.
     */
    public static void registerSprite(Stitcher stitcher, TextureAtlasSprite sprite)
    {
        ClientHelper.registerSprite(sprite);
        stitcher.func_110934_a(sprite);
    }


    public static boolean updateRenderers(RenderGlobal renderGlobal)
    {
        ClientHelper.initRenderGlobal(renderGlobal);
        return true;
    }


    /**
     * The texture map is not passed on; sprites are stored by path alone.
     */
    public static void putSprite(TextureMap textures, String spritePath, TextureAtlasSprite sprite)
    {
        ClientHelper.setSpriteName(spritePath, sprite);
    }


    /**
     * Whatever ClientHelper does, this always returns true.
     */
    public static boolean shouldRebuildChunk(RenderGlobal worldRenderer, int xCoord, int yCoord, int zCoord,
            int tileEntityPass, int chunkBasePos1, int chunkBasePos2)
    {
        ClientHelper.markRenderersDirty(worldRenderer, xCoord, yCoord, zCoord, tileEntityPass, chunkBasePos1, chunkBasePos2);
        return true;
    }

    public static void uploadDynamicTexture(DynamicTexture texture)
    {
        ClientHelper.setupDynamicTexture(texture);
    }


    public static TesselatorVertexState captureVertexState(Tessellator tessellator, float transX, float transY, float transZ)
    {
        return ClientHelper.getVertexState(tessellator, transX, transY, transZ);
    }


    /**
     * isCulling is dropped; only the renderer and frustum are forwarded.
     */
    public static void cullWithFrustum(RenderGlobal renderGlobal, Frustrum frustrum, float isCulling)
    {
        ClientHelper.updateOcclusionFlags(renderGlobal, frustrum);
    }


    public static FontRenderer createFontRenderer(GameSettings settings, ResourceLocation resource,
            TextureManager manager, boolean doUnicode)
    {
        return new FastFontRenderer(settings, resource, manager, doUnicode);
    }


    /**
     * The float argument is dropped.
     */
    public static void cullWithCamera(RenderGlobal renderGlobal, ICamera camera, float unused)
    {
        ClientHelper.updateOcclusionFlags(renderGlobal, camera);
    }


    public static boolean fetchRenderState(RenderGlobal renderGlobal, MutableObject IGNORED)
    {
        IGNORED.setValue(ClientHelper.getRenderStatsString(renderGlobal));
        return true;
    }


    public static void preloadTexture(AbstractTexture texture)
    {
        ClientHelper.onTextureDelete(texture);
    }


    public static void stitchAtlas(Stitcher stitcher, TextureMap atlas)
    {
        ClientHelper.onAtlasStitch(stitcher, atlas);
    }


    public static void updateClipping(ClippingHelperImpl clippingHelper)
    {
        ClientHelper.extractFrustumBounds(clippingHelper);
    }


    public static boolean isBoxVisible(ClippingHelper clippingHelper, double x1, double y1, double z1, double x2,
                                       double y2, double z2)
    {
        return ClientHelper.isBoxInFrustum(clippingHelper, x1, y1, z1, x2, y2, z2);
    }


    public static boolean isAreaClear(int[][] columns, int x, int leftColumn, int rightColumn, int z,
                                      boolean checkAll, boolean localOnly)
    {
        return ClientHelper.uploadTextureData(columns, x, leftColumn, rightColumn, z, checkAll, localOnly);
    }


    public static boolean shouldRenderEntity(RenderGlobal worldRenderer, EntityLivingBase entity,
                                             boolean enableLevelOfDetail)
    {
        return ClientHelper.updateChunkRenderers(worldRenderer, entity, enableLevelOfDetail);
    }


    /**
     * Always returns true, whatever ClientHelper does.
     */
    public static boolean applyEntityCulling(RenderGlobal worldRenderer, EntityLivingBase entity,
                                          ICamera renderedEntities, float switchArrayRenderer)
    {
        ClientHelper.renderFrame(worldRenderer, entity, renderedEntities, switchArrayRenderer);
        return true;
    }
}
