// Stand-in for a holder class of another maker's io.flutter.plugin.editing package: it carries one value, X.
package io.flutter.plugin.editing

class a_2(@JvmField val X: Any?)
