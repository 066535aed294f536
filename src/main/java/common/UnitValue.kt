package common

object UnitValue
