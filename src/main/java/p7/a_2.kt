package p7

import java.io.File
import kotlin.io.FileSystemException

class a_2(file: File, other: File?, reason: String) : FileSystemException(file, other, reason)
