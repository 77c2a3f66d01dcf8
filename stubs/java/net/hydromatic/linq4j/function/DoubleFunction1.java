/*
 * Stand-in for net.hydromatic.linq4j.function.DoubleFunction1 (the old linq4j, not served by any
 * registry), written for this project from its caller RepaymentCalendarActivity (sum(new DoubleFunction1<InvestDto>)).
 * It extends calcite-linq4j's DoubleFunction1 so that calcite's Enumerable.sum accepts it.
 */
package net.hydromatic.linq4j.function;

/**
 * 类描述：单参数、返回 double 的函数 double apply(T0)
 */
public interface DoubleFunction1<T0> extends org.apache.calcite.linq4j.function.DoubleFunction1<T0> {
}
