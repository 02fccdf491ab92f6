/*
 * Holds two fixed integer id constants as public static final fields.
 */
package core.schoox;

public final class ResourceIds04 {
    public static final int id0004 = 2130968580;
    public static final int id0005 = 2130968581;
}
