// Stands in for the Play services Task a GoogleApi call answers.
package m4

class n_2(@JvmField val method: Int, @JvmField val call: d2.a_2.Call)
