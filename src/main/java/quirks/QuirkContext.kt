/*
 * Holds camera metadata and an output-size provider. Its QuirkSet is built lazily, once, on first
 * read by m0_2 kind 9, and the cast throws if that result is not a QuirkSet.
 */
package quirks

import androidx.lifecycle.m0_2
import metadata.CameraProperties
import quirk.OutputSizeProvider
import quirk.QuirkSet

class QuirkContext(@JvmField val metadata: CameraProperties?, @JvmField val profileProvider: OutputSizeProvider) {
    val quirks: QuirkSet by lazy { m0_2(this, 9).get() as QuirkSet }
}
