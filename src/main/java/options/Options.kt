/*
 * Declares an empty options type with no fields or methods.
 */
package options

class Options
