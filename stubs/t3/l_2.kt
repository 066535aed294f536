// Stands in for the Play services connection callbacks / connection-failed listener.
package t3

interface l_2
