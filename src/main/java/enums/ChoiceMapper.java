package enums;

/**
 * Helpers for the game's choice values. A choice is kept as its number 1..n (0 stands for none);
 * these turn the number into its position, its stored code and back.
 */
public final class ChoiceMapper {

    private ChoiceMapper() {
    }

    /** The position (0-based) of choice number; none (0) has no position. */
    public static int ordinal(int choice) {
        if (choice == 0) {
            throw new NullPointerException("no choice");
        }
        return choice - 1;
    }

    /** The code that is stored for a choice: its position. */
    public static int code(int choice) {
        return ordinal(choice);
    }

    /** The position of a feature choice, as the feature switches test it. */
    public static int map(int choice) {
        return ordinal(choice);
    }

    /** The group of a mode choice: its position. */
    public static int toGroup(int choice) {
        return ordinal(choice);
    }

    /** The action of an exit choice, as the back key tests it: its position. */
    public static int toAction(int choice) {
        return ordinal(choice);
    }

    /** The choice numbers 1..count. */
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    /** The choice numbers 1..count. */
    public static int[] upTo(int count) {
        return values(count);
    }

    /** The boxed choice number. */
    public static Integer indexOf(int choice) {
        return Integer.valueOf(choice);
    }

    /** The seconds of a time-limit choice for the whole level: choices 1..6 stand for 0, 10, ... 50 seconds. */
    public static int toSeconds(int choice) {
        return ordinal(choice) * 10;
    }
}
