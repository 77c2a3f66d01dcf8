/*
 * Stand-in for net.hydromatic.linq4j.Linq4j (the old linq4j, not served by any registry),
 * written for this project from its callers: RepaymentCalendarActivity (asEnumerable(...).sum)
 * and MyCenterFragment (asEnumerable(...).where(...).firstOrDefault()). It hands on to
 * org.apache.calcite.linq4j.Linq4j (calcite-linq4j), the continuation of the same library.
 */
package net.hydromatic.linq4j;

import org.apache.calcite.linq4j.Enumerable;

import java.util.List;

/**
 * 类描述：linq4j 入口，把列表包装成可查询的 Enumerable（交给 calcite-linq4j 实现）
 */
public final class Linq4j {

    private Linq4j() {
    }

    /**
     * Only the List overload is here; linq4j's Linq4j also accepts Iterables, Collections and
     * arrays.
     */
    public static <T> Enumerable<T> asEnumerable(List<T> list) {
        return org.apache.calcite.linq4j.Linq4j.asEnumerable(list);
    }
}
