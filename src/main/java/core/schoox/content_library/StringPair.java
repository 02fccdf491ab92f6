/*
 * Holds two mutable strings, first and second, each null until set.
 */
package core.schoox.content_library;

public class StringPair {
    private String first;
    private String second;

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setFirst(String first) {
        this.first = first;
    }
}
