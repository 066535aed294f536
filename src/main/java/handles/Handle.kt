/*
 * Declares an empty type with no fields or methods.
 */
package handles

class Handle
