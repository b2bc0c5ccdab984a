/*
 * Prints warning, debug and error messages to standard output, each behind its own prefix tag.
 */
package unnamed;

public final class Log2 {
	public static void warn(String s) {
		System.out.println(new StringBuffer().append("WARNING>> ").append(s).toString());
	}

	public static void debug(String s) {
		System.out.println(new StringBuffer().append("DEBUG>> ").append(s).toString());
	}

	public static void error(String s) {
		System.out.println(new StringBuffer().append("ERROR >> ").append(s).toString());
	}

}
