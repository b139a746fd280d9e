package miteren;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.Stitcher;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.client.renderer.texture.TextureUtil;

/**
 * Reflective handles looked up once during class initialization. If a lookup throws, the class
 * fails to initialize and every later use fails too.
 */
public class ReflectionHandles
{

    public static final Field anisotropyField;
    static final boolean disableAnimations;
    public static final Field dynamicHeightField;
    public static final Method bindTextureMethod;
    /**
     * True when assertions are disabled for this class.
     */
    public static final boolean assertionsDisabled = !ReflectionHandles.class.desiredAssertionStatus();
    public static final Field textureIdField;
    public static final Field dynamicWidthField;
    public static final Field spriteNameField;
    public static final boolean adtEnabled;
    public static final Field mipmapLevelsField;
    public static final Field animatedSpritesField;

    static 
    {
        CoreTransformer.isEnabled();
        bindTextureMethod = Errors.findMethod(TextureUtil.class, "func_94277_a", new Class[] {int.class});
        CoreTransformer.isEnabled();
        textureIdField = Errors.findField(AbstractTexture.class, "field_110553_a");
        CoreTransformer.isEnabled();
        anisotropyField = Errors.findField(TextureMap.class, "field_147637_k");
        CoreTransformer.isEnabled();
        animatedSpritesField = Errors.findField(TextureMap.class, "field_94258_i");
        CoreTransformer.isEnabled();
        mipmapLevelsField = Errors.findField(TextureMap.class, "field_147636_j");
        CoreTransformer.isEnabled();
        Errors.findField(Stitcher.class, "field_94319_a");
        CoreTransformer.isEnabled();
        spriteNameField = Errors.findField(TextureAtlasSprite.class, "field_110984_i");
        CoreTransformer.isEnabled();
        Errors.findField(TextureAtlasSprite.class, "field_110982_k");
        CoreTransformer.isEnabled();
        dynamicWidthField = Errors.findField(DynamicTexture.class, "field_94233_j");
        CoreTransformer.isEnabled();
        dynamicHeightField = Errors.findField(DynamicTexture.class, "field_94234_k");
        // Reads the "extra tweaks" setting. getCore blocks until the background config load
        // finishes.
        disableAnimations = CoreTransformer.getInstance().getCore().getEntry("extra tweaks", "disableAnimations").getBoolean();
        // Stays true unless the system property miteren.disable.adt is set to any value.
        adtEnabled = System.getProperty("miteren.disable.adt") == null;
    }
}
