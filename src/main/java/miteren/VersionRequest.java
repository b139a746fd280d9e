/*
 * Holds the fields of a version-check request serialised by Handshake.encodeRequest, with major
 * and minor parsed from a major.minor string. flagBits packs the flag set into a bitmask,
 * writeVersion writes a dotted revision as a part count followed by one byte per part, and
 * writeString writes a length byte followed by the text from Errors.toBytes.
 */
package miteren;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Set;

public final class VersionRequest {
    public final String name;
    public final String title;
    public final int major;
    public final String changelog;
    public final String downloadUrl;
    public final int minor;
    public final String infoUrl;
    /**
     * The only mutable field; encodeRequest overwrites it with each nonce it sends.
     */
    public int nonce = 0;
    public final String revision;
    public final String author;
    public final String message;
    public final byte[] signature;

    /**
     * A set of both flags gives 1 | 2 = 3; an empty set gives 0.
     */
    public final int flagBits() {
        int bits = 0;
        Iterator iterator = this.flags.iterator();

        while(iterator.hasNext()) {
            VersionFlag flag = (VersionFlag)iterator.next();
            bits |= 1 << flag.ordinal();
        }

        return bits;
    }

    public VersionRequest(String version, Set flags, String revision, byte[] signature, String message, String downloadUrl, String infoUrl, String changelog, String author, String name, String title) {
        // "1.12" gives major 1 and minor 12; with no dot indexOf returns -1 and substring throws,
        // and "1.2.3" fails in parseInt on "2.3".
        int dot = version.indexOf('.');
        this.major = Integer.parseInt(version.substring(0, dot));
        this.minor = Integer.parseInt(version.substring(dot + 1));
        this.flags = flags;
        this.revision = revision;
        this.signature = signature;
        this.message = message;
        this.downloadUrl = downloadUrl;
        this.infoUrl = infoUrl;
        this.changelog = changelog;
        this.author = author;
        this.name = name;
        this.title = title;
    }

    public static void writeVersion(String version, OutputStream out) throws IOException {
        // "1.7.10" is written as the bytes 3, 1, 7, 10; write keeps only the low 8 bits of each
        // part.
        String[] parts = version.split("\\.");
        out.write(parts.length);

        for(String part : parts) {
            out.write(Integer.valueOf(part).intValue());
        }

    }

    public static void writeString(String value, OutputStream out) throws IOException {
        // A null value is sent as the four-character text "null".
        if(value == null) {
            value = "null";
        }

        // Capping at 127 characters keeps the length within one byte; the prefix is the character
        // count, not the byte count Errors.toBytes returns.
        if(value.length() > 127) {
            value = value.substring(0, 127);
        }

        out.write(value.length());
        out.write(Errors.toBytes(value));
    }

    private Set flags;
}
