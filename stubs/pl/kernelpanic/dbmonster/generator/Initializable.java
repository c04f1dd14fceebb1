/*
 * Stand-in for the dbMonster library (pl.kernelpanic.dbmonster), which no registry serves:
 * written here from its callers in com.m7.wide.database.gen, with only the members they use.
 */
package pl.kernelpanic.dbmonster.generator;

import pl.kernelpanic.dbmonster.DBMonsterContext;

/**
 * A generator that DBMonster sets up with the job's context before filling its table.
 */
public interface Initializable {

    void initialize(DBMonsterContext context) throws Exception;
}
