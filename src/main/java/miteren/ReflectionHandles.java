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

    public static final Field textureMapSpritesField;
    static final boolean disableAnimations;
    public static final Field dynamicHeightField;
    public static final Method textureUtilMethod;
    /**
     * True when assertions are disabled for this class.
     */
    public static final boolean assertionsDisabled = !ReflectionHandles.class.desiredAssertionStatus();
    public static final Field textureIdField;
    public static final Field dynamicWidthField;
    public static final Field spriteFrameField;
    public static final boolean adtEnabled;
    public static final Field mapListField;
    public static final Field mapPendingField;

    static 
    {
        Class class1 = TextureUtil.class;
        CoreTransformer.isEnabled();
        textureUtilMethod = Errors.findMethod(class1, "func_94277_a", new Class[] {int.class});
        Class class2 = AbstractTexture.class;
        CoreTransformer.isEnabled();
        textureIdField = Errors.findField(class2, "field_110553_a");
        Class class3 = TextureMap.class;
        CoreTransformer.isEnabled();
        textureMapSpritesField = Errors.findField(class3, "field_147637_k");
        Class class4 = TextureMap.class;
        CoreTransformer.isEnabled();
        mapPendingField = Errors.findField(class4, "field_94258_i");
        Class class5 = TextureMap.class;
        CoreTransformer.isEnabled();
        mapListField = Errors.findField(class5, "field_147636_j");
        Class class6 = Stitcher.class;
        CoreTransformer.isEnabled();
        Errors.findField(class6, "field_94319_a");
        Class class7 = TextureAtlasSprite.class;
        CoreTransformer.isEnabled();
        spriteFrameField = Errors.findField(class7, "field_110984_i");
        Class class8 = TextureAtlasSprite.class;
        CoreTransformer.isEnabled();
        Errors.findField(class8, "field_110982_k");
        Class class9 = DynamicTexture.class;
        CoreTransformer.isEnabled();
        dynamicWidthField = Errors.findField(class9, "field_94233_j");
        Class class10 = DynamicTexture.class;
        CoreTransformer.isEnabled();
        dynamicHeightField = Errors.findField(class10, "field_94234_k");
        // Reads the "extra tweaks" setting. getCore blocks until the background config load
        // finishes.
        disableAnimations = CoreTransformer.getInstance().getCore().getEntry("extra tweaks", "disableAnimations").getBoolean();
        // Stays true unless the system property miteren.disable.adt is set to any value.
        adtEnabled = System.getProperty("miteren.disable.adt") == null;
    }
}
