// Stands in for the Play services Api client key.
package o6

class d_2
