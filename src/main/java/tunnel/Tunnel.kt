/*
 * TunnelSession and TunnelStore declare no members, so neither holds state nor behaviour.
 */
package tunnel

interface TunnelSession

class TunnelStore
