/*
 * SessionState and SessionController declare nothing; SessionComponent only keeps the supplier it
 * is given.
 */
package session

import functions.ValueSupplier

class SessionState

class SessionController

class SessionComponent(@JvmField val controllerProvider: ValueSupplier)
