/*
 * Looks up, once at class initialization, reflective handles to members of Minecraft texture
 * classes by the func_ and field_ names given, calling CoreTransformer.ensureInitialized before
 * each lookup. It also fixes two switches for the rest of the run: disableAnimations, read from
 * the loaded config, and adtEnabled, read from a system property. The config read waits for the
 * background config load, so the first use of this class can block.
 */
package miteren;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.Stitcher;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.client.renderer.texture.TextureUtil;

public class ReflectionHandles
{

    /**
     * Each handle is assigned exactly once in the static block below and is shared by every caller
     * that reads or writes texture objects through it.
     */
    public static final Field anisotropyField;
    static final boolean disableAnimations;
    public static final Field dynamicHeightField;
    public static final Method bindTextureMethod;
    public static final boolean assertionsDisabled = !ReflectionHandles.class.desiredAssertionStatus();
    public static final Field textureIdField;
    public static final Field dynamicWidthField;
    public static final Field spriteNameField;
    public static final boolean adtEnabled;
    public static final Field mipmapLevelsField;
    public static final Field animatedSpritesField;

    /**
     * If any lookup or the config read throws, class initialization fails and later uses of the
     * class get NoClassDefFoundError, so callers never see a partly filled set of handles.
     */
    static 
    {
        CoreTransformer.ensureInitialized();
        bindTextureMethod = Errors.findMethod(TextureUtil.class, "func_94277_a", new Class[] {int.class});
        CoreTransformer.ensureInitialized();
        textureIdField = Errors.findField(AbstractTexture.class, "field_110553_a");
        CoreTransformer.ensureInitialized();
        anisotropyField = Errors.findField(TextureMap.class, "field_147637_k");
        CoreTransformer.ensureInitialized();
        animatedSpritesField = Errors.findField(TextureMap.class, "field_94258_i");
        CoreTransformer.ensureInitialized();
        mipmapLevelsField = Errors.findField(TextureMap.class, "field_147636_j");
        CoreTransformer.ensureInitialized();
        Errors.findField(Stitcher.class, "field_94319_a");
        CoreTransformer.ensureInitialized();
        spriteNameField = Errors.findField(TextureAtlasSprite.class, "field_110984_i");
        CoreTransformer.ensureInitialized();
        Errors.findField(TextureAtlasSprite.class, "field_110982_k");
        CoreTransformer.ensureInitialized();
        dynamicWidthField = Errors.findField(DynamicTexture.class, "field_94233_j");
        CoreTransformer.ensureInitialized();
        dynamicHeightField = Errors.findField(DynamicTexture.class, "field_94234_k");
        // Reads the "extra tweaks" setting. getConfig blocks until the background config load
        // finishes.
        disableAnimations = CoreTransformer.getInstance().getConfig().getEntry("extra tweaks", "disableAnimations").getBoolean();
        // Stays true unless the system property miteren.disable.adt is set to any value.
        adtEnabled = System.getProperty("miteren.disable.adt") == null;
    }
}
