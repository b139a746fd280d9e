/*
 * Runs as the core loader. The constructor refuses to start unless the bootstrap flag is set,
 * registers itself with CoreTransformer, and checks the mod jar against expectedChecksum, throwing
 * a corrupt-jar error on a mismatch. It then loads the config on a background thread while
 * CoreTransformer installs patches, and adds MiteRenMod to FML's injected container list.
 * getConfig waits for that background load, so it can only work after the constructor has run.
 */
package miteren;

import cpw.mods.fml.common.Loader;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MiteRenLoader extends Object
{

    public final Logger logger;
    private static byte expectedChecksum[];
    /**
     * Pending config load. It is set to null after the first successful get, so from then on only
     * config is kept; after a failed get it stays set.
     */
    private Future loadFuture;
    private Config config;
    public final boolean ready;
    public final ExecutorService executor;

    public final Config getConfig()
    {
        // The first call blocks on the background load. Interruption and load errors are rethrown
        // wrapped in RuntimeException.
        if(config == null)
        {
            CoreTransformer.checkCoreLoaded();
            try
            {
                config = (Config)loadFuture.get();
                loadFuture = null;
            }
            catch(Exception exception)
            {
                throw new RuntimeException(exception);
            }
        }
        return config;
    }

    public MiteRenLoader()
    {
        if(!ClassLoaderBootstrap.launchedByLoader)
        {
            throw new IllegalStateException();
        }
        // Registers this object before its final fields are assigned, so it is reachable while
        // logger, executor and ready are still unset.
        CoreTransformer.instance = this;
        logger = LogManager.getLogger("MiteRen-core");
        File file = Errors.getModFile();
        // The checksum is only checked for a jar file; a null mod file or a directory skips it.
        if(file != null && !file.isDirectory())
        {
            boolean flag;
            try
            {
                flag = Errors.matchesChecksum(file, expectedChecksum);
            }
            catch(IOException ioexception)
            {
                // An unreadable jar counts as a match, so an I/O error alone does not stop
                // loading.
                flag = true;
            }
            if(!flag)
            {
                int i = 0;
                do
                {
                    if(i >= 5)
                    {
                        break;
                    }
                    logger.fatal("The MiteRen jar is corrupted or it isn't installed properly. Please re-download.");
                    i++;
                } while(true);
                throw Errors.corruptJar("The MiteRen jar is corrupted or it isn't installed properly. Please re-download.");
            }
        }
        // One worker thread, so the config is read in the background while the patches below are
        // installed.
        executor = Executors.newFixedThreadPool(1);
        ConfigLoader configLoadTask = new ConfigLoader();
        loadFuture = executor.submit(configLoadTask);
        ready = true;
        CoreTransformer.installPatches();
        ((List)Errors.readFieldByName(Loader.class, "injectedContainers", null)).add(MiteRenMod.class.getName());
        logger.debug("MiteRen tweaker loaded.");
    }

    /**
     * The expected 32-byte checksum that Errors.matchesChecksum compares the jar against.
     */
    static 
    {
        byte abyte0[] = new byte[32];
        abyte0[0] = -70;
        abyte0[1] = -59;
        abyte0[2] = 64;
        abyte0[3] = 90;
        abyte0[4] = 0;
        abyte0[5] = -19;
        abyte0[6] = 124;
        abyte0[7] = -107;
        abyte0[8] = 5;
        abyte0[9] = 42;
        abyte0[10] = -73;
        abyte0[11] = -102;
        abyte0[12] = -45;
        abyte0[13] = 18;
        abyte0[14] = 48;
        abyte0[15] = 93;
        abyte0[16] = 71;
        abyte0[17] = -66;
        abyte0[18] = -105;
        abyte0[19] = 64;
        abyte0[20] = 46;
        abyte0[21] = 99;
        abyte0[22] = 109;
        abyte0[23] = 20;
        abyte0[24] = -19;
        abyte0[25] = -23;
        abyte0[26] = 72;
        abyte0[27] = 95;
        abyte0[28] = -48;
        abyte0[29] = 121;
        abyte0[30] = 58;
        abyte0[31] = 114;
        expectedChecksum = abyte0;
    }
}
