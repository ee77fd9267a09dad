/*
 * Holds a shared empty-string value.
 */
package app.util;

public class Constants {

	public static String empty = "";
}
