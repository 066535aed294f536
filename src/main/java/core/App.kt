package core

object App {
  @JvmStatic
  fun appContext() = application.App.context()
}
