// A stand-in update server for tests and tries: answers the version check of miteren.Handshake over UDP on 127.0.0.1.
package updateserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Random;

import miteren.UpdateType;

/**
 * Usage: UpdateServer port latestVersion (e.g. 59284 1.23). Replies Latest or Outdated by comparing
 * the request's version with its own, Info with its own version when info is set, a Nonce round
 * first when nonce is set, and the matching Message type with text signed by its own Ed25519 key.
 */
public class UpdateServer implements Runnable {
	public final DatagramSocket socket;
	private final int major, minor;
	public boolean info, nonce;
	public String text;
	public int marker = -927401428;
	// The last request as read: nonce, version, flags, game version, digest and its seven strings.
	public int requests, requestNonce, requestMajor, requestMinor, requestFlags;
	public String requestGame;
	public byte[] requestDigest;
	public String[] requestStrings;
	public final KeyPair keys;
	private final Random random = new Random();
	private int issuedNonce;

	public UpdateServer(int port, String latest) throws IOException, GeneralSecurityException {
		socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
		int dot = latest.indexOf('.');
		major = Integer.parseInt(latest.substring(0, dot));
		minor = Integer.parseInt(latest.substring(dot + 1));
		keys = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
	}

	public static void main(String[] args) throws Exception {
		UpdateServer server = new UpdateServer(Integer.parseInt(args[0]), args[1]);
		System.out.println("Update server on 127.0.0.1:" + server.socket.getLocalPort() + ", latest " + args[1]);
		server.run();
	}

	@Override
	public void run() {
		byte[] buffer = new byte[2048];
		while (!socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(packet);
				byte[] reply = answer(new DataInputStream(new ByteArrayInputStream(packet.getData(), packet.getOffset(), packet.getLength())));
				if (reply != null)
					socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
			} catch (Exception e) {
				if (!socket.isClosed())
					e.printStackTrace();
			}
		}
	}

	private synchronized byte[] answer(DataInputStream in) throws IOException, GeneralSecurityException {
		if (in.readInt() != 1901309091 || in.read() != 1)
			return null;
		requests++;
		requestNonce = in.readInt();
		requestMajor = in.read();
		requestMinor = in.readShort() & 0xFFFF;
		requestFlags = in.read();
		StringBuilder game = new StringBuilder();
		for (int parts = in.read(), i = 0; i < parts; i++)
			game.append(i == 0 ? "" : ".").append(in.read());
		requestGame = game.toString();
		requestDigest = new byte[32];
		in.readFully(requestDigest);
		requestStrings = new String[7];
		for (int i = 0; i < requestStrings.length; i++) {
			byte[] chars = new byte[in.read()];
			in.readFully(chars);
			requestStrings[i] = new String(chars, "ISO-8859-1");
		}

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(marker);
		if (nonce && (issuedNonce == 0 || requestNonce != issuedNonce)) {
			issuedNonce = 1 + random.nextInt(Integer.MAX_VALUE - 1);
			out.write(UpdateType.Nonce.ordinal());
			out.writeInt(issuedNonce);
			return bytes.toByteArray();
		}
		issuedNonce = 0;
		UpdateType type = info ? UpdateType.Info : requestMajor > major || requestMajor == major && requestMinor >= minor ? UpdateType.Latest : UpdateType.Outdated;
		out.write(type.ordinal() + (text == null ? 0 : UpdateType.LatestMessage.ordinal() - UpdateType.Latest.ordinal()));
		if (info) {
			out.write(major);
			out.writeShort(minor);
		}
		if (text != null) {
			out.writeUTF(text);
			Signature signature = Signature.getInstance("Ed25519");
			signature.initSign(keys.getPrivate());
			signature.update(bytes.toByteArray());
			out.write(signature.sign());
		}
		return bytes.toByteArray();
	}
}
