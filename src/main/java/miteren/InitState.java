package miteren;

/**
 * CoreTransformer.state: installPatches moves IDLE to STARTING to READY, and MiteRenTransformer
 * runs only in INITIALIZED, the same state.
 */
public final class InitState {
	public static final int IDLE = 0, STARTING = 1, READY = 2, INITIALIZED = READY;
}
