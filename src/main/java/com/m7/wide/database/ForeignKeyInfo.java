package com.m7.wide.database;

import java.util.ArrayList;
import java.util.List;

/**
 * A foreign key of a table: the referrer table's columns paired by index with the columns of the
 * referenced table, in the order added.
 */
public class ForeignKeyInfo {

    public ForeignKeyInfo(String name, String referrerTable, String referencedTable) {
        mName = name;
        mReferrerTableName = referrerTable;
        mReferencedTableName = referencedTable;
    }

    public String getName() {
        return mName;
    }

    public void addColumnMapping(String referrerColumn, String referencedColumn) {
        mReferrerColumnNames.add(referrerColumn);
        mReferencedColumnNames.add(referencedColumn);
    }

    public String getReferrerTableName() {
        return mReferrerTableName;
    }

    public String getReferencedTableName() {
        return mReferencedTableName;
    }

    public List getReferrerColumnNames() {
        return mReferrerColumnNames;
    }

    public List getReferencedColumnNames() {
        return mReferencedColumnNames;
    }

    private String mName;
    private String mReferrerTableName;
    private String mReferencedTableName;
    private List mReferrerColumnNames = new ArrayList();
    private List mReferencedColumnNames = new ArrayList();
}
