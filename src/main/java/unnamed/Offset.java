/*
 * Declares a final, fieldless class constructible with or without two int arguments.
 */
package unnamed;

public final class Offset {
	public Offset() {}

	public Offset(int x, int y) {}
}
