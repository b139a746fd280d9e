package miteren;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.renderer.RenderGlobal;
import net.minecraft.client.renderer.culling.Frustrum;

public class FrustumFields {

    // true when asynchronous culling is enabled in the config
    static final boolean asyncCulling;
    public static final Field cameraXField;
    public static final Field cameraYField;
    public static final Field cameraZField;
    public static final List noRenderers;
    static {
        // Each lookup is preceded by CoreTransformer.ensureInitialized, like every reflective access.
        CoreTransformer.ensureInitialized();
        cameraXField = Errors.findField(Frustrum.class, "field_78550_b");
        CoreTransformer.ensureInitialized();
        cameraYField = Errors.findField(Frustrum.class, "field_78551_c");
        CoreTransformer.ensureInitialized();
        cameraZField = Errors.findField(Frustrum.class, "field_78549_d");

        // The config is read only when MiteRenHooks.shadersModLoaded is false and a CoreTransformer
        // instance exists. Otherwise the flag is false.
        if (!MiteRenHooks.shadersModLoaded && CoreTransformer.getInstance() != null) {
            asyncCulling = CoreTransformer.getInstance().getConfig().getEntry("extra tweaks", "asyncCulling").getBoolean();
        }
        else asyncCulling = false;

        // This is a shared, fixed-size empty list, so add and remove throw
        // UnsupportedOperationException.
        noRenderers = Arrays.asList(new RenderGlobal[0]);
    }

}
