/*
 * InputRegistrar declares no members, so it holds no state and has no behaviour.
 */
package registry

class InputRegistrar
