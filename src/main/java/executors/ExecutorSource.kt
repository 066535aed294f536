/*
 * A single-method interface that hands out an Executor and can be written as a lambda.
 */
package executors

import java.util.concurrent.Executor

fun interface ExecutorSource {
    fun provide(): Executor
}
