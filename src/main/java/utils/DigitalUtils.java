package utils;

import java.math.BigDecimal;

public class DigitalUtils {

    /** The number without a trailing zero fraction: 80.0 gives "80", 80.5 gives "80.5". */
    public static String removeZero(double number) {
        return BigDecimal.valueOf(number).stripTrailingZeros().toPlainString();
    }
}
