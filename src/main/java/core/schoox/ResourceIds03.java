/*
 * Holds two fixed integer id constants as public static final fields.
 */
package core.schoox;

public final class ResourceIds03 {
    public static final int id009a = 2130903194;
    public static final int id01e3 = 2130903523;
}
