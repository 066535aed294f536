package p5

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap

object h_2 {
    /** The saved document's URI, renamed first when the provider stored it under another name than [name] (with the extension of [type]). */
    @JvmStatic
    fun g(context: Context, uri: Uri, name: String?, type: String?): Uri {
        val resolver = context.contentResolver
        val stored = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: return uri
        var wanted = name ?: stored
        val ext = type?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
        if (ext != null && !wanted.endsWith(".$ext")) wanted = "$wanted.$ext"
        if (wanted == stored) return uri
        return try { DocumentsContract.renameDocument(resolver, uri, wanted) ?: uri } catch (e: Exception) { uri }
    }
}
