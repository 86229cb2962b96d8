/**
 * Holds program-wide settings as public static fields: sixteen booleans and three ints, each with
 * a default set here. Any class can read or change them, and every change is seen everywhere at
 * once, because no instance is involved.
 */
public class Flags {
	public static boolean flagA = false;
	public static boolean flagB = false;
	public static boolean flagC = true;
	public static int level = 2;
	public static boolean flagE = false;
	public static int mode = 0;
	public static boolean flagG = true;
	public static boolean flagH = true;
	public static boolean flagI = false;
	public static boolean flagJ = true;
	public static int state = 1;
	public static boolean flagL = false;
	public static boolean flagM = true;
	public static boolean flagN = false;
	public static boolean flagO = true;
	public static boolean flagP = false;
	public static boolean flagQ = false;
	public static boolean flagR = true;
	public static boolean flagS = true;
}
