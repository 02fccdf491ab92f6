/*
 * Maps the integers 1, 2 and 3 to rating kinds; fromValue scans every constant and returns
 * PERCENTAGE for any other value, such as 0.
 */
package core.schoox;

public enum RatingType {
    PERCENTAGE(1),
    STARS(2),
    CUSTOM(3);

    public int value;

    RatingType(int value) {
        this.value = value;
    }

    public static RatingType fromValue(int value) {
        for (RatingType type : RatingType.values()) {
            if (type.value == value) {
                return type;
            }
        }

        return PERCENTAGE;
    }
}
