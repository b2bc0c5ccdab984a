/*
 * Checks IdeaCipher.decrypt against the published vector, and expects empty text from hex input
 * that is one digit short.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdeaCipherTest {

	private static IdeaCipher cipher() {
		IdeaCipher c = new IdeaCipher();
		// Octal escapes: \10 is 8, so these sixteen chars are the key bytes 00 01 through 00 08.
		c.setKey("\0\1\0\2\0\3\0\4\0\5\0\6\0\7\0\10");
		return c;
	}

	/** The published IDEA vector: key 0001..0008, plain 0000 0001 0002 0003. */
	@Test
	public void decryptsHexText() {
		assertTrue(cipher().decrypt("11FBED2B01986DE5").startsWith("\0\0\0\1\0\2\0\3"));
	}

	@Test
	public void badHexGivesEmptyText() {
		assertEquals("", cipher().decrypt("11FBED2B01986DE"));
	}
}
