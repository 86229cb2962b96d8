/**
 * Holds a shared table of four integer values, exposed as an interface constant.
 */
public interface Constants {
	int[] values = new int[] {125, 100, 105, 84};
}
