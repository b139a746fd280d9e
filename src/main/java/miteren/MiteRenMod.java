/*
 * Registers the mod with FML as a self-describing container and handles its lifecycle events on
 * the bus it subscribes to in registerBus. Construction claims the single container slot in
 * MiteRenHooks and rejects the jar unless it carries exactly one signing certificate with the
 * expected fingerprint. Pre-init picks client or server helpers by side, hooks game tables and
 * starts a background version check, and block tables are rebuilt at server start and on ID
 * remapping.
 */
package miteren;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import cpw.mods.fml.common.CertificateHelper;
import cpw.mods.fml.common.DummyModContainer;
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.LoadController;
import cpw.mods.fml.common.event.FMLModIdMappingEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerAboutToStartEvent;
import cpw.mods.fml.relauncher.Side;

import java.io.File;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Set;

import net.minecraftforge.client.ClientCommandHandler;

/**
 * The single mod container, and a second construction throws because modContainer is already set.
 */
public class MiteRenMod extends DummyModContainer {
	@Subscribe
	public void onServerAboutToStart(FMLServerAboutToStartEvent event) {
		// The thread that delivers this event is stored as the server thread.
		MiteRenHooks.serverThread = Thread.currentThread();
		MiteRenHooks.initBlockTables();
	}

	public MiteRenMod() {
		super(MiteRenHooks.loadModMetadata());

		if (MiteRenHooks.modContainer != null) {
			throw new IllegalStateException();
		} else {
			MiteRenHooks.modContainer = this;
		}

		// Runs after the container slot is claimed, so a second construction fails before any core
		// setup.
		CoreTransformer.ensureInitialized();

		Certificate cert = getSigningCertificate();
		// No certificate or several certificates fall through to the corrupt-jar error, as does a
		// fingerprint mismatch.
		if(cert != null) {
			String fingerprint = CertificateHelper.getFingerprint(cert);
			if(fingerprint.equals("33d120ed244004016981caddbb21dce75419f453")) {
				return;
			}
		}
		throw Errors.corruptJar(String.format("Corrupted %s jar, please re-download from %s", "MiteRen", "http://downloads.example/miteren"));
	}

	public File getSource() {
		return Errors.getModFile();
	}

	public Object getMod() {
		return this;
	}

	@Override
	public boolean matches(Object mod) {
		// Identity comparison: only this instance matches, since getMod returns this.
		return mod == this;
	}

	public Certificate getSigningCertificate() {
		Certificate certificates[] = getClass().getProtectionDomain().getCodeSource().getCertificates();
		// Exactly one certificate counts; an unsigned jar (null array) or several signers give
		// null.
		if (certificates != null && certificates.length == 1) {
			return certificates[0];
		} else {
			return null;
		}
	}

	public List getDependencies() {
		return getMetadata().dependencies;
	}

	@Subscribe
	public void onPreInit(FMLPreInitializationEvent e) {
		CoreTransformer.checkCoreLoaded();
		MiteRenHooks.log = e.getModLog();

		// Checked only with assertions enabled: FML's side must agree with the core's client
		// detection.
		assert ((FMLCommonHandler.instance().getSide() == Side.CLIENT) == (CoreTransformer.isClient()));

		try {
			if (CoreTransformer.isClient()) {
				// Loaded by name, so ClientHelper and ClientEventHandler are only instantiated when
				// Minecraft is present, and ServerHelper and ServerEventHandler otherwise.
				MiteRenHooks.worldHolder = (WorldHolder) Class.forName("miteren.ClientHelper").newInstance();
				Class.forName("miteren.ClientEventHandler").newInstance(); // registers the client event handlers
			} else {
				MiteRenHooks.worldHolder = (WorldHolder) Class.forName("miteren.ServerHelper").newInstance();
				Class.forName("miteren.ServerEventHandler").newInstance(); // registers the server event handlers
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		MiteRenHooks.hookRedstoneTorchMap();

		if (CoreTransformer.isClient())
			ClientCommandHandler.instance.func_71560_a(new DebugCommand());

		MiteRenHooks.log.info("{} {}{} loaded.", "MiteRen", "1.22", " (test build)");

		// The handshake is published to versionStatus before ClientInit runs, and its runner starts
		// only afterwards.
		Handshake handshake = new Handshake();
		MiteRenHooks.versionStatus = handshake;
		if (MiteRenHooks.getSide() == Side.CLIENT) {
			ClientInit clientInit = new ClientInit();
			clientInit.run();
		}

		Thread versionCheckThread = new Thread(new TaskRunner(handshake));
		// Daemon, so the version check never keeps the JVM alive at shutdown.
		versionCheckThread.setDaemon(true);
		versionCheckThread.start();
	}

	@Subscribe
	public void onModIdMapping(FMLModIdMappingEvent ev) {
		MiteRenHooks.initBlockTables();
	}

	public boolean registerBus(EventBus bus, LoadController controller) {
		// Registering here is what delivers the @Subscribe lifecycle methods above.
		bus.register(this);
		return true;
	}

	public Set getRequirements() {
		return getMetadata().requiredMods;
	}
}
