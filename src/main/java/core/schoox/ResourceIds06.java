/*
 * Holds four fixed integer id constants as public static final fields, read without instantiation.
 */
package core.schoox;

public final class ResourceIds06 {
    public static final int id009f = 2131099807;
    public static final int id00f0 = 2131099888;
    public static final int id00f1 = 2131099889;
    public static final int id00f8 = 2131099896;
}
