/*
 * Static entry points for rendering and texture code. Each one delegates to ClientHelper, except
 * createFontRenderer, which constructs a FastFontRenderer. Several hooks drop arguments before
 * forwarding. A boolean hook returns the helper's result where it has one to pass on, and true
 * where it only calls the helper. The two stats hooks write a string into the caller's
 * MutableObject. No state is kept in this class.
 */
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

public class ClientHooks
{
    /**
     * renderOriginY is not forwarded; only x and z reach ClientHelper.
     */
    public static void repositionRenderers(RenderGlobal renderer, int renderOriginX, int renderOriginY, int renderOriginZ)
    {
        ClientHelper.repositionRenderers(renderer, renderOriginX, renderOriginZ);
    }


    public static void stitchTextures(TextureMap textures)
    {
        ClientHelper.prepareAtlasSprites(textures);
    }


    /**
     * The renderer is not passed on; the holder's previous value is replaced by the entity stats
     * string, and the result is always true.
     */
    public static boolean fetchCullingInfo(RenderGlobal renderer, MutableObject holder)
    {
        holder.setValue(ClientHelper.getEntityStatsString());
        return true;
    }


    /**
     * All four colours and the alphaTest flag reach the helper unchanged, and its blended value is
     * returned as is.
     */
    public static int blendColors(int c0, int c1, int c2,
            int c3, boolean alphaTest)
    {
        return ClientHelper.blendColors(c0, c1, c2, c3, alphaTest);
    }


    /**
     * ClientHelper.registerSprite sees the sprite before the stitcher receives it through
     * func_110934_a, so the helper's work precedes the stitcher's own handling.
     */
    public static void registerSprite(Stitcher stitcher, TextureAtlasSprite sprite)
    {
        ClientHelper.registerSprite(sprite);
        stitcher.func_110934_a(sprite);
    }


    /**
     * Any outcome of the helper call is discarded; the hook always returns true.
     */
    public static boolean initRenderGlobal(RenderGlobal renderGlobal)
    {
        ClientHelper.initRenderGlobal(renderGlobal);
        return true;
    }


    /**
     * The texture map is not forwarded; only the path and sprite reach setSpriteName.
     */
    public static void putSprite(TextureMap textures, String spritePath, TextureAtlasSprite sprite)
    {
        ClientHelper.setSpriteName(spritePath, sprite);
    }


    /**
     * The whole box, min corner then max corner, is forwarded in order, and true is returned
     * regardless.
     */
    public static boolean markRenderersDirty(RenderGlobal renderGlobal, int minBlockX, int minBlockY, int minBlockZ,
            int maxBlockX, int maxBlockY, int maxBlockZ)
    {
        ClientHelper.markRenderersDirty(renderGlobal, minBlockX, minBlockY, minBlockZ, maxBlockX, maxBlockY, maxBlockZ);
        return true;
    }

    public static void uploadDynamicTexture(DynamicTexture texture)
    {
        ClientHelper.setupDynamicTexture(texture);
    }


    /**
     * Returns the helper's vertex state; the three translation floats are passed through
     * unchanged.
     */
    public static TesselatorVertexState captureVertexState(Tessellator tessellator, float transX, float transY, float transZ)
    {
        return ClientHelper.getVertexState(tessellator, transX, transY, transZ);
    }


    /**
     * The float argument is dropped; only the renderer and frustum are forwarded.
     */
    public static void cullWithFrustum(RenderGlobal renderGlobal, Frustrum frustrum, float unused)
    {
        ClientHelper.updateOcclusionFlags(renderGlobal, frustrum);
    }


    /**
     * Every call builds a new FastFontRenderer from the same four arguments, so no instance is
     * shared between callers.
     */
    public static FontRenderer createFontRenderer(GameSettings settings, ResourceLocation resource,
            TextureManager manager, boolean doUnicode)
    {
        return new FastFontRenderer(settings, resource, manager, doUnicode);
    }


    /**
     * The float is dropped here as well; the camera is handed to updateOcclusionFlags as an
     * ICamera.
     */
    public static void cullWithCamera(RenderGlobal renderGlobal, ICamera camera, float unused)
    {
        ClientHelper.updateOcclusionFlags(renderGlobal, camera);
    }


    /**
     * Unlike fetchCullingInfo, the render stats string is built from renderGlobal; the holder's
     * value is replaced and true is returned.
     */
    public static boolean fetchRenderState(RenderGlobal renderGlobal, MutableObject holder)
    {
        holder.setValue(ClientHelper.getRenderStatsString(renderGlobal));
        return true;
    }


    public static void onTextureDelete(AbstractTexture texture)
    {
        ClientHelper.onTextureDelete(texture);
    }


    public static void stitchAtlas(Stitcher stitcher, TextureMap atlas)
    {
        ClientHelper.onAtlasStitch(stitcher, atlas);
    }


    /**
     * Hands the clipping helper to ClientHelper.extractFrustumBounds, which reads its bounds.
     */
    public static void updateClipping(ClippingHelperImpl clippingHelper)
    {
        ClientHelper.extractFrustumBounds(clippingHelper);
    }


    /**
     * The box is given as its min and max corners; visibility is decided entirely by
     * ClientHelper.isBoxInFrustum.
     */
    public static boolean isBoxVisible(ClippingHelper clippingHelper, double minX, double minY, double minZ, double maxX,
                                       double maxY, double maxZ)
    {
        return ClientHelper.isBoxInFrustum(clippingHelper, minX, minY, minZ, maxX, maxY, maxZ);
    }


    /**
     * The pixel data, size, store offset and both flags pass through, and the helper's boolean is
     * returned.
     */
    public static boolean uploadTextureData(int[][] data, int uploadWidth, int uploadHeight, int storeOffsetX, int storeOffsetY,
                                      boolean blur, boolean allowAlpha)
    {
        return ClientHelper.uploadTextureData(data, uploadWidth, uploadHeight, storeOffsetX, storeOffsetY, blur, allowAlpha);
    }


    /**
     * Returns the helper's result directly, so the caller sees exactly what ClientHelper reports.
     */
    public static boolean updateChunkRenderers(RenderGlobal renderGlobal, EntityLivingBase entity,
                                             boolean isFrameUpdate)
    {
        return ClientHelper.updateChunkRenderers(renderGlobal, entity, isFrameUpdate);
    }


    /**
     * The helper draws the frame; this hook itself always answers true.
     */
    public static boolean renderFrame(RenderGlobal renderGlobal, EntityLivingBase entity,
                                          ICamera camera, float timeOffset)
    {
        ClientHelper.renderFrame(renderGlobal, entity, camera, timeOffset);
        return true;
    }
}
