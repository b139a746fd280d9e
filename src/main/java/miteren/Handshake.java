/*
 * Encodes a version-check request and decodes the typed reply to it. encodeRequest writes a
 * header, the nonce and every VersionRequest field into one byte array. readResponse turns the
 * reply body into a VersionResponse chosen by its UpdateType; for the message types it also checks
 * a 64-byte signature over the packet and stores the parsed text in textLines. status, verified
 * and textLines are volatile, so values set on one thread are seen by others, and isOutdated is
 * true only once verified is set and status is OUTDATED.
 */
package miteren;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.List;

public final class Handshake {
    public static final String[] infoStrings;
    public volatile int status = VersionStatus.PENDING;
    public volatile boolean verified = false;
    public volatile List textLines = null;

    public final boolean isOutdated() {
        return this.verified && this.status == VersionStatus.OUTDATED;
    }

    public final VersionResponse readResponse(DatagramSocket socket, DataInputStream in, UpdateType updateType, DatagramPacket packet, VersionRequest request) throws IOException {
        DatagramPacket source;
        int version;
        switch(updateType) {
        case Latest:
            return new VersionResponse(VersionStatus.LATEST, (byte)0);
        case Outdated:
            return new VersionResponse(VersionStatus.OUTDATED, (byte)0);
        case Info:
            // Info carries one byte of major and two of minor, so fewer than 3 available bytes
            // yield ERROR before anything is read.
            if(in.available() < 3) {
                return new VersionResponse(VersionStatus.ERROR, (byte)0);
            } else {
                version = in.read();
                // Masking reads the short as unsigned, so 0xFFFF gives 65535 rather than -1.
                int minor = in.readShort() & 0xFFFF;
                // A remote version strictly older than the request's gives LATEST, e.g. remote 1.4
                // against request 1.5; a newer one such as 1.6 or 2.0 gives OUTDATED.
                if(version <= request.major && (version != request.major || minor <= request.minor) && (version != request.major || minor != request.minor)) {
                    return new VersionResponse(VersionStatus.LATEST, (byte)0);
                } else {
                    return new VersionResponse(VersionStatus.OUTDATED, (byte)0);
                }
            }
        case Nonce:
            // A nonce reply needs the four bytes of one int.
            if(in.available() < 4) {
                return new VersionResponse(VersionStatus.ERROR, (byte)0);
            } else {
                return new VersionResponse(in.readInt());
            }
        case LatestMessage:
        case OutdatedMessage:
        case InfoMessage:
            try {
                // The recursive call reads the plain type at index ordinal minus 4 of
                // MiteRenHooks.updateTypes, so InfoMessage (ordinal 6) reads index 2; any status
                // other than LATEST or OUTDATED is returned at once without reading the text.
                VersionResponse response;
                // A message type carries the matching plain type followed by a signed text
                if((response = this.readResponse(socket, in, MiteRenHooks.updateTypes[updateType.ordinal() - UpdateType.LatestMessage.ordinal() + UpdateType.Latest.ordinal()], packet, request)).status != VersionStatus.LATEST && response.status != VersionStatus.OUTDATED) {
                    return response;
                } else {
                    // After the plain fields come a UTF string and 64 signature bytes; a body that
                    // ends early throws IOException, which the catch below turns into ERROR.
                    String text = in.readUTF();
                    byte[] signatureBytes = new byte[64];
                    in.readFully(signatureBytes);
                    source = packet;
                    int length = packet.getLength();
                    version = 0;
                    byte signatureLength = 64;
                    // The signed data is every packet byte from its offset except the last 64, so
                    // the signature must end the packet; a 200-byte packet signs its first 136
                    // bytes.
                    byte[] signedData = new byte[length - signatureLength];
                    System.arraycopy(source.getData(), source.getOffset() + version, signedData, 0, length - signatureLength);
                    // A failed check gives INVALID_SIGNATURE and leaves textLines as it was, so
                    // text is stored only after verification passes.
                    if(!Errors.verify(signedData, signatureBytes, key)) {
                        return new VersionResponse(VersionStatus.INVALID_SIGNATURE, (byte)0);
                    } else {
                        this.textLines = MiteRenHooks.parseFormattedText(text);
                        return response;
                    }
                }
            } catch (IOException e) {
                return new VersionResponse(VersionStatus.ERROR, (byte)0);
            }
        default:
            return new VersionResponse(VersionStatus.ERROR, (byte)0);
        }
    }

    /**
     * Sets request.nonce as a side effect, so the request afterwards holds the nonce just sent.
     */
    public static byte[] encodeRequest(VersionRequest request, int nonce) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Packet header
        out.writeInt(1901309091);
        request.nonce = nonce;
        out.write(1);
        out.writeInt(request.nonce);
        // write keeps only the low 8 bits, so a major above 255 is sent truncated.
        out.write(request.major);
        out.writeShort(request.minor);
        out.write(request.flagBits());
        VersionRequest.writeVersion(request.revision, out);
        // The signature goes out raw with no length prefix, so a reader must know its length in
        // advance.
        out.write(request.signature);
        VersionRequest.writeString(request.message, out);
        VersionRequest.writeString(request.downloadUrl, out);
        VersionRequest.writeString(request.infoUrl, out);
        VersionRequest.writeString(request.changelog, out);
        VersionRequest.writeString(request.author, out);
        VersionRequest.writeString(request.name, out);
        VersionRequest.writeString(request.title, out);
        out.close();
        return bytes.toByteArray();
    }

    // Key used to verify the signature of update messages
    private static byte[] key = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    static {
        // Three slots whose elements start null; nothing in this class fills them.
        infoStrings = new String[3];
    }
}
