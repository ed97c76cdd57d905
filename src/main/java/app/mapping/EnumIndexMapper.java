package app.mapping;

import com.melsatix.common.AmpModel2;

/**
 * Maps option values between amp families.
 */
public abstract class EnumIndexMapper {
    /**
     * The value on the family {@code to} of the option whose value on {@code from} is
     * {@code value}, or -1 when no option has it.
     */
    public static int mapIndex(ValueOption[] options, AmpModel2 from, AmpModel2 to, int value) {
        for (ValueOption option : options) {
            if (option.getValueFor(from) == value) {
                return option.getValueFor(to);
            }
        }
        return -1;
    }

    /**
     * The option whose value on the connected amp's family is {@code value}, or null.
     */
    public static <T extends ValueOption> T findByValue(T[] options, int value) {
        for (T option : options) {
            if (option.getValue() == value) {
                return option;
            }
        }
        return null;
    }
}
