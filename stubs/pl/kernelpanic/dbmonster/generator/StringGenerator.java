/*
 * Stand-in for the dbMonster library (pl.kernelpanic.dbmonster), which no registry serves:
 * written here from its callers in com.m7.wide.database.gen, with only the members they use.
 */
package pl.kernelpanic.dbmonster.generator;

/**
 * Gives strings of 1 to maxLength random lowercase letters.
 */
public class StringGenerator extends BasicDataGenerator {

    private int maxLength = 255;

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public Object generate() {
        if (nextIsNull()) {
            return null;
        }
        int length = (maxLength < 1) ? 0 : 1 + random.nextInt(maxLength);
        StringBuffer text = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
            text.append((char) ('a' + random.nextInt(26)));
        }
        return text.toString();
    }
}
