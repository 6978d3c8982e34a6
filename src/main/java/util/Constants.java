/*
 * Holds one shared, mutable static string field named tag.
 */
package util;

public class Constants {

    public static String tag = "";
}
