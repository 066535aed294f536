/*
 * Robolectric tests for the numbered job, continuation and flow classes behind pipe storage,
 * sharing and file saving. Most of them work on the DataStore reached through a PipeContext built
 * on the test application. The tests write preference entries, run a job or continuation, and then
 * read the DataStore again. The selector number passed to each constructor picks the behaviour
 * under test, and the later tests cover flow mapping, share intents, saving to a picked document
 * and a list check.
 */
package app.plugin.tasks

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.datastore.preferences.core.*
import app.icons.IconLoadContinuation
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PipesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val ctx = PipeContext(app)
    /**
     * Reads the current DataStore snapshot, blocking until the first value arrives.
     */
    private fun prefs() = runBlocking { ctx.context.dataStore.data.first() }
    /**
     * Writes every pair in a single edit as a double preference.
     */
    private fun put(vararg e: Pair<String, Double>) = runBlocking {
        ctx.context.dataStore.edit { p -> e.forEach { p[doublePreferencesKey(it.first)] = it.second } }
    }
    /**
     * Builds the continuation with no completion, so invokeSuspend runs its body directly and
     * returns its result.
     */
    private fun plfc(r: Any?, a: Any?, n: Int) = PipeListFetchContinuation(r, a, null as Continuation<Any?>?, n)

    /**
     * Registration stores a Boolean under the pipe id. Value writes overwrite each other: 2.5
     * followed by 3.0 leaves 3.0.
     */
    @Test fun storesPipes() = runBlocking {
        assertEquals(Unit, PipeRegistrationJob("p1", ctx, true)())
        PipeValueWriteJob("v", ctx, 2.5)()
        PipeValueWriteJob("v", ctx, 3.0)()
        assertEquals(true, prefs()[booleanPreferencesKey("p1")])
        assertEquals(3.0, prefs()[doublePreferencesKey("v")])
    }

    /**
     * Selector 0 removes the listed keys: starting from a, b and c and removing a and c leaves b.
     * The removal lambda skips ids that are missing (x), and a null list clears every entry.
     */
    @Test fun removesPipes() = runBlocking {
        put("a" to 1.0, "b" to 2.0, "c" to 3.0)
        PipeListJob(ctx, listOf("a", "c"), 0)()
        assertEquals(setOf("b"), prefs().asMap().keys.map { it.name }.toSet())
        @Suppress("UNCHECKED_CAST")
        val remove = { ids: List<String>? -> PipeListFetchContinuation(ids, null, 0) as suspend (MutablePreferences) -> Unit }
        put("d" to 4.0)
        ctx.context.dataStore.edit(remove(listOf("b", "x")))
        assertEquals(setOf("d"), prefs().asMap().keys.map { it.name }.toSet())
        ctx.context.dataStore.edit(remove(null))
        assertTrue(prefs().asMap().isEmpty())
    }

    /**
     * Selector 1 returns the listed keys that exist with their values: asking for a and z against
     * a and b gives only a. The lookup job returns Unit, while findPipe reads b's value directly.
     */
    @Test fun looksPipesUp() = runBlocking {
        put("a" to 1.0, "b" to 2.0)
        assertEquals(mapOf("a" to 1.0), PipeListJob(ctx, listOf("a", "z"), 1)())
        assertEquals(Unit, PipeLookupJob(ctx, "pipes", "a", 0)())
        assertEquals(2.0, PipeContext.findPipe(ctx, "pipes", "b"))
    }

    /**
     * The scheduler's function formats the entries and the flag, and linkedSetOf keeps insertion
     * order, so the expected text is exactly "[x, y]:false".
     */
    @Test fun submitsToScheduler() = runBlocking {
        val scheduler = scheduling.Scheduler(this) { entries, enable -> "${entries.toList()}:$enable" }
        assertEquals("[x, y]:false", PipeRegistrationJob(scheduler, false, linkedSetOf("x", "y"))())
    }

    /**
     * FlowMapper 0 turns preferences into their key set, FlowMapper 1 drops nulls, and FlowMapper
     * 3 keeps ids "0" and "2" while dropping the blank one. FlowCollectorAdapter 3 forwards "x"
     * from its first input, rethrows the very same IOException from the second and throws
     * IllegalStateException for the third. FlowCollectorAdapter 4 maps screen-on to true and
     * screen-off to false.
     */
    @Test fun transformsFlows() = runBlocking {
        val p = mutablePreferencesOf(booleanPreferencesKey("k") to true)
        assertEquals(listOf(setOf(booleanPreferencesKey("k"))), FlowMapper(flowOf(p), 0).toList())
        assertEquals(listOf(1, 2), FlowMapper(flowOf(null, 1, null, 2), 1).toList())
        val ids = FlowMapper(flowOf(listOf(v.o_2("0"), v.o_2(" "), v.o_2("2"))), 3).toList()
        assertEquals(listOf(listOf("0", "2")), ids.map { l -> (l as List<*>).map { (it as c0.s_2).a } })
        val out = ArrayList<Any?>()
        val unwrap = FlowCollectorAdapter({ out.add(it) }, 3)
        unwrap.emit(v1.c_2("x", 1))
        val boom = IOException("read")
        assertSame(boom, runCatching { unwrap.emit(v1.i0_2(boom, 1)) }.exceptionOrNull())
        assertTrue(runCatching { unwrap.emit(v1.g0_2) }.exceptionOrNull() is IllegalStateException)
        FlowCollectorAdapter({ out.add(it) }, 4).emit(Intent(Intent.ACTION_SCREEN_ON))
        FlowCollectorAdapter({ out.add(it) }, 4).emit(Intent(Intent.ACTION_SCREEN_OFF))
        assertEquals(listOf("x", true, false), out)
        // Compared against the reference built with 5, the inputs with 3 and 5 give true, while
        // the one with 6 and the failure give false.
        val notNewer = { s: v1.p0_2 -> PipeListFetchContinuation(v1.c_2(null, 5), null, 12).invoke(s, null) }
        assertEquals(listOf(true, true, false, false), listOf(v1.c_2(1, 3), v1.c_2(1, 5), v1.c_2(1, 6), v1.i0_2(boom, 2)).map(notNewer))
    }

    /**
     * Runs selector 1 as a coroutine body with the argument map. The result is the chooser Intent,
     * or null when nothing can be shared.
     */
    @Suppress("UNCHECKED_CAST")
    private fun share(vararg args: Pair<String, Any?>) =
        runBlocking(block = plfc(h.z0_2(app, null), mapOf(*args), 1) as suspend CoroutineScope.() -> Any?) as Intent?
    private fun file(name: String) = File(app.filesDir, name).apply { writeText(name) }
    /**
     * Pulls the wrapped send intent out of the chooser.
     */
    private fun Intent.inner() = getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!

    /**
     * When a uri is given, EXTRA_TEXT holds the uri rather than the text "hi". The subject is
     * kept, and the blank title is left out.
     */
    @Test fun sharesText() {
        val i = share("text" to "hi", "uri" to "http://u", "subject" to "S", "title" to " ")!!
        assertEquals(Intent.ACTION_CHOOSER, i.action)
        val s = i.inner()
        assertEquals(Intent.ACTION_SEND, s.action)
        assertEquals("text/plain", s.type)
        assertEquals("http://u", s.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("S", s.getStringExtra(Intent.EXTRA_SUBJECT))
        assertFalse(s.hasExtra(Intent.EXTRA_TITLE))
    }

    @Test fun sharesFiles() {
        val one = share("paths" to listOf(file("a.png").path), "mimeTypes" to listOf("image/png"), "text" to "t")!!.inner()
        assertEquals(Intent.ACTION_SEND, one.action)
        assertEquals("image/png", one.type)
        val uri = one.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.shadowrocket.dev.flutter.share_provider", uri.authority)
        assertEquals("a.png", File(File(app.cacheDir, "share_plus"), "a.png").readText())
        assertEquals("t", one.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, one.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val types = { m: List<String> -> share("paths" to listOf(file("b").path, file("c").path), "mimeTypes" to m)!!.inner() }
        val many = types(listOf("image/png", "image/jpeg"))
        assertEquals(Intent.ACTION_SEND_MULTIPLE, many.action)
        assertEquals("image/*", many.type)
        assertEquals(2, many.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.size)
        assertEquals("*/*", types(listOf("image/png", "text/plain")).type)
        assertEquals("*/*", types(emptyList()).type)
        // A path that is already inside cache/share_plus yields no intent, and so does a path
        // entry that is not a string.
        assertNull(share("paths" to listOf(File(File(app.cacheDir, "share_plus").apply { mkdirs() }, "in").apply { writeText("x") }.path)))
        assertNull(share("paths" to listOf(1)))
    }

    /**
     * Registers an output stream for the document uri and supplies "data" as the bytes to write,
     * with a callback that records either the result or the error code and message. No answer
     * exists right after invokeSuspend; it arrives only once the main looper is idled.
     */
    private fun save(out: OutputStream): List<Any?> {
        val uri = Uri.parse("content://docs/doc1")
        shadowOf(app.contentResolver).registerOutputStream(uri, out)
        val answers = ArrayList<Any?>()
        val d = p5.c_2(app).apply {
            e0 = "data".toByteArray()
            h0 = object : p5.j_2 {
                override fun d(result: Any?) { answers.add(result) }
                override fun a(code: String, message: String?, details: Any?) { answers.addAll(listOf(code, message)) }
                override fun b() {}
            }
        }
        plfc(d, uri, 3).invokeSuspend(Unit)
        assertTrue(answers.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        return answers
    }

    /**
     * A successful write answers with the document uri and writes "data". A stream that throws
     * answers save_failed with the exception's message.
     */
    @Test fun savesPickedFile() {
        val bytes = ByteArrayOutputStream()
        assertEquals(listOf("content://docs/doc1"), save(bytes))
        assertEquals("data", bytes.toString())
        val broken = object : OutputStream() { override fun write(b: Int) = throw IOException("disk full") }
        assertEquals(listOf("save_failed", "disk full"), save(broken))
    }

    /**
     * With selector 2, an empty list returns the input, a list that holds null throws
     * NullPointerException, and a non-empty list returns null.
     */
    @Test fun checksList() = runBlocking {
        assertEquals("in", IconLoadContinuation(emptyList<Any>(), null, 2).invoke("in"))
        assertTrue(runCatching { IconLoadContinuation(listOf(null), null, 2).invoke("in") }.exceptionOrNull() is NullPointerException)
        assertNull(IconLoadContinuation(listOf("x"), null, 2).invoke("in"))
    }
}
