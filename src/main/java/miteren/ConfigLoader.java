/*
 * Builds the config by loading the bundled defaults resource, then loading the user file into the
 * same Config when one is given and readable, and writing the result back to that file. A failure
 * to load either source or to save aborts with a RuntimeException, while an unreadable or
 * unwritable file only logs a warning. Runs as a Callable that returns the Config.
 */
package miteren;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

final class ConfigLoader implements Callable {
	private static Config loadConfig() {
		Config config = new Config("MiteRen config");

		try {
			config.load(MiteRenLoader.class.getResourceAsStream("/miteren/config.ini"));
		} catch (Exception e) {
			throw new RuntimeException("Error loading base config", e);
		}

		File file = CoreTransformer.getConfigFile();
		if (file != null) {
			if (file.canRead()) {
				try {
					FileInputStream stream = null;
					try {
						stream = new FileInputStream(file);
						config.load(stream);
					} finally {
						try {
							if (stream != null)
								stream.close();
						} catch (IOException e) {}
					}
				} catch (Exception e) {
					throw new RuntimeException("Error loading user config", e);
				}
			} else if (file.exists())
				CoreTransformer.getLogger(CoreTransformer.getInstance()).warn("Can't read config file at " +file+ ".");

			try {
				// A missing user file is created here, so it gets filled from the loaded config.
				if ((file.exists() || file.createNewFile()) && file.canWrite()) {
					FileOutputStream stream = null;
					try {
						stream = new FileOutputStream(file);
						config.save(stream);
					} finally {
						try {
							if (stream != null)
								stream.close();
						} catch (IOException e) {}
					}
				} else {
					CoreTransformer.getLogger(CoreTransformer.getInstance()).warn("Can't save config file at " +file+ ".");
				}
			} catch (Exception e) {
				throw new RuntimeException("Error saving user config", e);
			}
		}

		return config;
	}

	public final Object call() {
		return loadConfig();
	}
}
