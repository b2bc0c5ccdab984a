// Stand-in for the platform's resource access library (lt.resource.GRAS), which no registry serves.
// The game's data ships plain on the class path, so this opens resources and reads bytes, decoding nothing.
package lt.resource;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GRAS {

	private GRAS() {
	}

	/** Opens a class-path resource such as "/bin/config.bin"; null if there is none. */
	public static InputStream getResourceAsStream(String name) {
		return GRAS.class.getResourceAsStream(name);
	}

	/** Fills the whole array from the stream. */
	public static void read(DataInputStream in, byte[] buf) throws IOException {
		in.readFully(buf);
	}
}
