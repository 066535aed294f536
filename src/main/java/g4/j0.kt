package g4

import c0.s_2

object j0 {
    /** The identifier of camera2 camera [id]; a blank id does not convert. */
    @JvmStatic
    fun a(id: String, physicalId: String?, lensFacing: Int?): s_2 {
        require(id.isNotBlank()) { "Invalid camera id: '$id'" }
        return s_2(id, physicalId, lensFacing)
    }
}
