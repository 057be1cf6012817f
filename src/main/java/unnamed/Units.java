package unnamed;

/**
 * Sizes as the info screen shows them.
 */
final class Units {

	private Units() {
	}

	/** bytes as kilobytes with one decimal, "12.3" */
	static String toKilobytes(long bytes) {
		long tenths = (bytes * 10 + 512) / 1024;
		return (tenths / 10) + "." + (tenths % 10);
	}
}
