// Stand-in for the platform's resource access library (lt.resource.GRAS), which no registry serves.
// The game's data ships plain on the class path, so this opens resources and reads bytes, decoding nothing.
package lt.resource;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GRAS {

	private GRAS() {
	}

	/**
	 * Opens a class-path resource such as "/bin/config.bin"; null if there is none. The bytes are
	 * read into memory, so skip always skips as far as asked, as on the phone.
	 */
	public static InputStream getResourceAsStream(String name) {
		InputStream in = GRAS.class.getResourceAsStream(name);
		if (in == null) {
			return null;
		}
		try {
			byte[] data = in.readAllBytes();
			in.close();
			return new ByteArrayInputStream(data);
		} catch (IOException e) {
			return null;
		}
	}

	/** Fills the whole array from the stream. */
	public static void read(DataInputStream in, byte[] buf) throws IOException {
		in.readFully(buf);
	}
}
