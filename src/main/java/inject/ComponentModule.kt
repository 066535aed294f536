/*
 * Stores a ValueSupplier in a public Java field and adds no logic.
 */
package inject

import functions.ValueSupplier

class ComponentModule(@JvmField val componentProvider: ValueSupplier)
