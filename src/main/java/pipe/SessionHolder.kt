/*
 * Two holders: one keeps a SessionState, the other keeps camera properties.
 */
package pipe

import metadata.CameraProperties
import session.SessionState

class SessionHolder(@JvmField val sessionState: SessionState)

class StreamConfigSource(@JvmField val metadata: CameraProperties)
