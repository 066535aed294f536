/*
 * Holds one session state for capture code.
 */
package capture

import session.SessionState

class SessionMetadata(@JvmField val state: SessionState)
