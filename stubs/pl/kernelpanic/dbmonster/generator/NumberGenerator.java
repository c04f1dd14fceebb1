/*
 * Stand-in for the dbMonster library (pl.kernelpanic.dbmonster), which no registry serves:
 * written here from its callers in com.m7.wide.database.gen, with only the members they use.
 */
package pl.kernelpanic.dbmonster.generator;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Gives numbers from minValue to maxValue, as Short, Integer or Long (returned type "short",
 * "integer", "long"), or as a BigDecimal of the given scale ("float").
 */
public class NumberGenerator extends BasicDataGenerator {

    private String minValue = "0";

    /** Small enough for any numeric column, TINYINT included. */
    private String maxValue = "127";

    private String returnedType = "integer";

    private int scale = 0;

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public void setReturnedType(String returnedType) {
        this.returnedType = returnedType;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public Object generate() {
        if (nextIsNull()) {
            return null;
        }
        if (returnedType.equals("float")) {
            double min = Double.parseDouble(minValue);
            double max = Double.parseDouble(maxValue);
            return new BigDecimal(min + random.nextDouble() * (max - min)).setScale(scale, RoundingMode.HALF_UP);
        }
        long min = Long.parseLong(minValue);
        long value = min + (long) (random.nextDouble() * (Long.parseLong(maxValue) - min + 1));
        if (returnedType.equals("short")) {
            return Short.valueOf((short) value);
        }
        if (returnedType.equals("integer")) {
            return Integer.valueOf((int) value);
        }
        return Long.valueOf(value);
    }
}
