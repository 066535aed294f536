/*
 * Declares an empty controller type with no state or behavior.
 */
package control

class CameraController
