package com.lidroid.xutils.db.sqlite;

/**
 * Stand-in for xUtils 2's query builder: the entity class, a where clause and an order.
 */
public class Selector {
    final Class<?> entityType;
    WhereBuilder where;
    String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /**
     * Each call replaces the clause; the and and or that xUtils's Selector offers are absent.
     */
    public Selector where(String column, String op, Object value) {
        where = WhereBuilder.b(column, op, value);
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy = '"' + column + '"' + (desc ? " DESC" : " ASC");
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String whereClause() {
        return where == null ? null : where.toString();
    }

    public String[] whereArgs() {
        return where == null ? null : where.args();
    }

    public String orderByClause() {
        return orderBy;
    }
}
