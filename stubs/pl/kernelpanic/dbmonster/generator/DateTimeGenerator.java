/*
 * Stand-in for the dbMonster library (pl.kernelpanic.dbmonster), which no registry serves:
 * written here from its callers in com.m7.wide.database.gen, with only the members they use.
 */
package pl.kernelpanic.dbmonster.generator;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Gives moments from startDate to endDate as java.sql.Date, Time or Timestamp (returned type
 * "date", "time", "timestamp").
 */
public class DateTimeGenerator extends BasicDataGenerator {

    private String startDate = "2000-01-01 00:00:00";

    private String endDate = "2030-12-31 23:59:59";

    private String returnedType = "timestamp";

    public void setReturnedType(String returnedType) {
        this.returnedType = returnedType;
    }

    public Object generate() {
        if (nextIsNull()) {
            return null;
        }
        long start = Timestamp.valueOf(startDate).getTime();
        long end = Timestamp.valueOf(endDate).getTime();
        Timestamp moment = new Timestamp(start + (long) (random.nextDouble() * (end - start)));
        if (returnedType.equals("date")) {
            return Date.valueOf(moment.toLocalDateTime().toLocalDate());
        }
        if (returnedType.equals("time")) {
            return Time.valueOf(moment.toLocalDateTime().toLocalTime().withNano(0));
        }
        return moment;
    }
}
