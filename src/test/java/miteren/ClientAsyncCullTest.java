package miteren;

import static org.junit.Assert.assertFalse;

import net.minecraft.client.renderer.WorldRenderer;

import org.junit.BeforeClass;
import org.junit.Test;

/** Renderer culling with asyncCulling: the traversal runs as an AsyncCullTask on the loader's executor. */
public class ClientAsyncCullTest extends ClientWorld {
	@BeforeClass
	public static void start() throws Exception {
		launch("asyncCulling = true\n");
	}

	@Test
	public void cullingResultShowsOnTheNextFrame() {
		openWithWall();
		ClientHooks.cullWithFrustum(rg, camera(), 0);
		for (WorldRenderer wr : rg.field_72765_l)
			assertFalse(wr.field_78927_l);
		ClientHooks.cullWithCamera(rg, camera(), 0);
		assertMarkedUpToWall();
	}
}
