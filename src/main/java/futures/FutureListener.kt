/*
 * A callback pair that receives either a future's result or the Throwable it failed with.
 */
package futures

interface FutureListener {
    fun onDataReceived(result: Any?)

    fun onFailure(throwable: Throwable)
}
