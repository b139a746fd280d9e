// Stand-in for FML's class (host stub): only the members this coremod uses.
package cpw.mods.fml.common;

import java.security.MessageDigest;
import java.security.cert.Certificate;

public class CertificateHelper
{
    /** The SHA-1 of the certificate's encoded form, in lower-case hex. */
    public static String getFingerprint(Certificate certificate)
    {
        try
        {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded()))
            {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
}
