// Stand-in for xUtils 2 (not served): which rows of a class's table DbUtils.findAll reads.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Selector {
    private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=", "LIKE");
    private final Class<?> entityType;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        return add(column, op, value);
    }

    public Selector and(String column, String op, Object value) {
        return add(column, op, value);
    }

    private Selector add(String column, String op, Object value) {
        // An operator outside OPERATORS, such as IN or BETWEEN, throws in this stub, while xUtils
        // 2 turns both into conditions.
        if (!OPERATORS.contains(op.toUpperCase()) || !column.matches("\\w+")) {
            throw new IllegalArgumentException(column + " " + op);
        }
        where.append(where.length() == 0 ? "" : " AND ").append('"').append(column).append("\" ").append(op).append(" ?");
        args.add(String.valueOf(value));
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String getWhere() {
        return where.length() == 0 ? null : where.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }
}
