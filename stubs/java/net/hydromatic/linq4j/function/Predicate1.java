/*
 * Stand-in for net.hydromatic.linq4j.function.Predicate1 (the old linq4j, not served by any
 * registry), written for this project from its caller MyCenterFragment (where(new Predicate1<Roles>)).
 * It extends calcite-linq4j's Predicate1 so that calcite's Enumerable.where accepts it.
 */
package net.hydromatic.linq4j.function;

/**
 * 类描述：单参数的判断 boolean apply(T0)
 */
public interface Predicate1<T0> extends org.apache.calcite.linq4j.function.Predicate1<T0> {
}
