package miteren;

public enum CoreModPlugin {
	Bukkit("org.bukkit.Bukkit"),
	ColoredLights("coloredlightscore.src.asm.ColoredLightsCoreLoadingPlugin"),
	OptiFine("optifine.OptiFineForgeTweaker"),
	ShadersMod("shadersmodcore.loading.SMCTweaker"),
	DynamicLights("atomicstryker.dynamiclights.common.DLFMLCorePlugin"),
	NotEnoughIds("ru.fewizz.idextender.IEPlugin");

	/**
	 * Fully qualified class name for each plugin; the OptiFine constant gates the client hooks in
	 * ClientEventHandler.
	 */
	public final String className;

	private CoreModPlugin(String className) {
		this.className = className;
	}
}
