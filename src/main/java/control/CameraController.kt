package control

import metadata.CameraProperties

class CameraController(@JvmField val properties: CameraProperties)
