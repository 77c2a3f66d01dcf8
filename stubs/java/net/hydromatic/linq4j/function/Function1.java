/*
 * Stand-in for net.hydromatic.linq4j.function.Function1 (the old linq4j, not served by any
 * registry), written for this project from its caller MyCenterFragment (select(new Function1<Roles, Object>)).
 * It extends calcite-linq4j's Function1 so that calcite's Enumerable.select accepts it.
 */
package net.hydromatic.linq4j.function;

/**
 * 类描述：单参数函数 R apply(T0)
 */
public interface Function1<T0, R> extends org.apache.calcite.linq4j.function.Function1<T0, R> {
}
