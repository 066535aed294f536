// Stands in for the Play services base client (BaseGmsClient): what a service client must declare.
package com.google.android.gms.common.internal

import android.content.Context
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface
import android.os.Looper

abstract class a_2(context: Context, looper: Looper, serviceId: Int, settings: f3.a_2?, callbacks: t3.l_2?, listener: t3.l_2?) {
  abstract fun f(): Int
  abstract fun m(binder: IBinder?): IInterface?
  abstract fun o(): Array<r3.c_2>
  abstract fun p(): Bundle
  abstract fun r(): String
  abstract fun s(): String
  abstract fun t(): Boolean
}
