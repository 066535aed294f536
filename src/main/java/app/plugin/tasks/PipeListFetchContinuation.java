/*
 * Runs eighteen unrelated coroutine bodies from one class, with caseIndex choosing which one runs.
 * The bodies cover preference edits, building a share chooser from a map, refreshing a camera
 * list, writing bytes to a URI, binding a service, computing camera control modes, running a core
 * command and draining a channel. create builds a fresh instance for a new completion, copying
 * caseIndex and the captured receiver and argument. invoke runs create and then invokeSuspend in
 * one step. invokeSuspend first rethrows any failure passed in as obj, then runs the chosen body
 * once; no body returns a suspension marker, so each finishes in that single call.
 */
package app.plugin.tasks;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CaptureRequest;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

import application.App;

import c0.j2_2;

import com.shadowrocket.core.Core;
import com.shadowrocket.models.SharedState;

import dev.fluttercommunity.plus.share.SharePlusPendingIntent;

import events.EventPlugin;

import g4.pc;

import h.z0_2;

import i0.c2_2;
import i0.d2_2;
import i0.x0_2;
import i0.y0_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import s.f1_2;
import s.g1_2;
import s.h1_2;
import s.t0_2;

import app.icons.ServiceBinding;
import app.icons.VpnController;

import w.c1;
import w.e2_2;
import w.i1_2;
import w.q3_2;

/**
 * Several suspend lambdas merged into one class; {@code caseIndex} selects the body that runs.
 */
public final class PipeListFetchContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * First captured value. Cases 0, 12 and the default receive it from create's value argument;
     * every other case sets it through the constructor and create copies it unchanged into the new instance.
     */
    public Object receiver;

    /**
     * Second captured value, fixed at construction and copied by create into each new instance.
     */
    public final Object argument;

    /**
     * Builds a new instance with create and runs it at once. Cases 1, 5, 12 and 16 return whatever
     * invokeSuspend produced, such as the chooser Intent, a Boolean or null. Every other case
     * drops the body's result and returns Unit, so callers of those cases never see a null or a
     * value from the body.
     */
    @Override
    public final Object invoke(Object one, Object two) {
        PipeListFetchContinuation cont;
        switch (caseIndex) {
            case 0:
                cont = (PipeListFetchContinuation) create(one, (Continuation) two);
                Unit unit = Unit.INSTANCE;
                cont.invokeSuspend(unit);
                return unit;
            // Case 1 may return null instead of an Intent: when no files were found, or when a
            // given path already lies inside the directory from share.d(). Callers of this case
            // must handle a null result.
            case 1:
                return
                        ((PipeListFetchContinuation) create(one, (Continuation) two)).invokeSuspend(Unit.INSTANCE);
            case 2:
                cont = (PipeListFetchContinuation) create(one, (Continuation) two);
                unit = Unit.INSTANCE;
                cont.invokeSuspend(unit);
                return unit;
            case 3:
                cont = (PipeListFetchContinuation) create(one, (Continuation) two);
                unit = Unit.INSTANCE;
                cont.invokeSuspend(unit);
                return unit;
            case 4:
                cont = (PipeListFetchContinuation) create(one, (Continuation) two);
                unit = Unit.INSTANCE;
                cont.invokeSuspend(unit);
                return unit;
            case 5:
                return
                        ((PipeListFetchContinuation) create(one, (Continuation) two)).invokeSuspend(Unit.INSTANCE);
            case 6:
                cont = (PipeListFetchContinuation) create(one, (Continuation) two);
                unit = Unit.INSTANCE;
                cont.invokeSuspend(unit);
                return unit;
            case 7:
                cont = (PipeListFetchContinuation) create(one, (Continuation) two);
                unit = Unit.INSTANCE;
                cont.invokeSuspend(unit);
                return unit;
            case 8:
                cont = (PipeListFetchContinuation) create(one, (Continuation) two);
                unit = Unit.INSTANCE;
                cont.invokeSuspend(unit);
                return unit;
            case 9:
                cont = (PipeListFetchContinuation) create(one, (Continuation) two);
                unit = Unit.INSTANCE;
                cont.invokeSuspend(unit);
                return unit;
            case 10:
                cont = (PipeListFetchContinuation) create(one, (Continuation) two);
                unit = Unit.INSTANCE;
                cont.invokeSuspend(unit);
                return unit;
            case 11:
                cont = (PipeListFetchContinuation) create(one, (Continuation) two);
                unit = Unit.INSTANCE;
                cont.invokeSuspend(unit);
                return unit;
            case 12:
                return
                        ((PipeListFetchContinuation) create(one, (Continuation) two)).invokeSuspend(Unit.INSTANCE);
            case 13:
                cont = (PipeListFetchContinuation) create(one, (Continuation) two);
                unit = Unit.INSTANCE;
                cont.invokeSuspend(unit);
                return unit;
            case 14:
                cont = (PipeListFetchContinuation) create(one, (Continuation) two);
                unit = Unit.INSTANCE;
                cont.invokeSuspend(unit);
                return unit;
            case 15:
                cont = (PipeListFetchContinuation) create(one, (Continuation) two);
                unit = Unit.INSTANCE;
                cont.invokeSuspend(unit);
                return unit;
            case 16:
                return
                        ((PipeListFetchContinuation) create(one, (Continuation) two)).invokeSuspend(Unit.INSTANCE);
            default:
                cont = (PipeListFetchContinuation) create(one, (Continuation) two);
                unit = Unit.INSTANCE;
                cont.invokeSuspend(unit);
                return unit;
        }
    }

    /**
     * Copies caseIndex into the new instance through the matching constructor, so the new instance
     * runs the same body as this one. Cases 0, 12 and the default take their receiver from value,
     * which lets one template instance be reused with different inputs. All other cases ignore
     * value and reuse this instance's receiver. Cases 6 and 7 use the constructor that takes
     * completion first; the two four-argument constructors differ only in argument order.
     */
    @Override
    public final Continuation create(Object value, Continuation completion) {
        PipeListFetchContinuation C;
        switch (caseIndex) {
            case 0:
                C = new PipeListFetchContinuation((List) argument, completion, 0);
                C.receiver = value;
                return C;
            case 1:
                C = new PipeListFetchContinuation((z0_2) this.receiver,
                        (Map) argument, completion, 1);
                return C;
            case 2:
                C = new PipeListFetchContinuation((n.g0_2) this.receiver,
                        (b1.i_2) argument, completion, 2);
                return C;
            case 3:
                C = new PipeListFetchContinuation((p5.c_2) this.receiver,
                        (Uri) argument, completion, 3);
                return C;
            case 4:
                C = new PipeListFetchContinuation((ServiceBinding) this.receiver,
                        (ServiceBinding) argument, completion, 4);
                return C;
            case 5:
                C = new PipeListFetchContinuation((s.m0_2) this.receiver,
                        (List) argument, completion, 5);
                return C;
            case 6:
                C = new PipeListFetchContinuation(completion, (Set) this.receiver,
                        (t0_2) argument, 6);
                return C;
            case 7:
                C = new PipeListFetchContinuation(completion,
                        (t0_2) this.receiver, (kotlin.jvm.internal.Ref.LongRef) argument, 7);
                return C;
            case 8:
                C = new PipeListFetchContinuation((n.j0) this.receiver,
                        (x0_2) argument, completion, 8);
                return C;
            case 9:
                C = new PipeListFetchContinuation((String) this.receiver,
                        (p5.j_2) argument, completion, 9);
                return C;
            case 10:
                C = new PipeListFetchContinuation((EventPlugin) this.receiver,
                        (String) argument, completion, 10);
                return C;
            case 11:
                C = new PipeListFetchContinuation((SharedState) this.receiver,
                        (p5.j_2) argument, completion, 11);
                return C;
            case 12:
                C = new PipeListFetchContinuation((v1.p0_2) argument,
                        completion, 12);
                C.receiver = value;
                return C;
            case 13:
                C = new PipeListFetchContinuation((w.e_2) this.receiver,
                        (v.c_2) argument, completion, 13);
                return C;
            case 14:
                C = new PipeListFetchContinuation((w.x_2) this.receiver,
                        (v.c_2) argument, completion, 14);
                return C;
            case 15:
                C = new PipeListFetchContinuation((e2_2) this.receiver,
                        (q3_2) argument, completion, 15);
                return C;
            case 16:
                C = new PipeListFetchContinuation((c1) this.receiver,
                        (String) argument, completion, 16);
                return C;
            default:
                C = new PipeListFetchContinuation((f3.a_2) argument,
                        completion, 17);
                C.receiver = value;
                return C;
        }
    }

    /**
     * Dispatches on caseIndex to a single body and returns its result directly. Every body calls
     * ResultKt.throwOnFailure(obj) before it does any work, so a failed resume throws instead of
     * running the body. The outer catch passes any throwable, checked or not, to rethrow, which
     * throws it unchanged.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            switch (caseIndex) {
                // Removes the listed keys from the preferences in receiver, or clears every entry
                // when the argument list is null. An empty list removes nothing, and a name that
                // is absent or listed twice simply has nothing more to remove. For example, ["a",
                // "b"] removes only the keys "a" and "b", while null removes all keys.
                case 0: {
                    MutablePreferences preferences = (MutablePreferences) this.receiver;
                    ResultKt.throwOnFailure(obj);
                    List<String> keys = (List<String>) this.argument;
                    if (keys != null) {
                        for (String name : keys) {
                            Preferences.Key key = new Preferences.Key(name);
                            preferences.remove(key);
                        }
                    } else {
                        preferences.clear();
                    }
                    return Unit.INSTANCE;
                }
                // Builds the share Intent from the string-keyed map in argument. It first empties
                // the directory from share.d(), then copies every given path into that directory
                // and turns each copy into a FileProvider URI. After that it chooses a text share
                // or a stream share, wraps the Intent in a chooser with a broadcast callback, and
                // grants URI access to the packages that can handle the chooser.
                case 1: {
                    ResultKt.throwOnFailure(obj);
                    z0_2 share = (z0_2) this.receiver;
                    Map map = (Map) this.argument;
                    Context context = share.a;
                    // Clear the previous share cache directory.
                    File file = share.d();
                    File[] listFiles = file.listFiles();
                    // The directory is emptied and removed only when it exists and holds at least
                    // one entry; an existing empty directory is left in place. The directory
                    // itself is deleted only after its children, because File.delete on a
                    // non-empty directory fails.
                    if (file.exists() && listFiles != null && listFiles.length != 0) {
                        for (File cachedFile : listFiles) {
                            cachedFile.delete();
                        }
                        file.delete();
                    }
                    // Each value is cast straight to String, so a non-String value under "text",
                    // "uri", "subject" or "title" throws ClassCastException, which leaves through
                    // rethrow.
                    String text = (String) map.get("text");
                    String uriText = (String) map.get("uri");
                    String subject = (String) map.get("subject");
                    String title = (String) map.get("title");
                    List pathValues = (List) map.get("paths");
                    ArrayList<String> paths;
                    // Entries that are not Strings are dropped without an error. A missing "paths"
                    // key leaves paths null, which leads to a text share. An empty or
                    // all-non-String list gives an empty uris list instead, which ends in the "No
                    // files found" log and a null result.
                    if (pathValues != null) {
                        paths = new ArrayList<>();
                        for (Object next : pathValues) {
                            if (next instanceof String) {
                                paths.add((String) next);
                            }
                        }
                    } else {
                        paths = null;
                    }
                    List mimeTypeValues = (List) map.get("mimeTypes");
                    ArrayList<String> mimeTypes;
                    if (mimeTypeValues != null) {
                        mimeTypes = new ArrayList<>();
                        for (Object next : mimeTypeValues) {
                            if (next instanceof String) {
                                mimeTypes.add((String) next);
                            }
                        }
                    } else {
                        mimeTypes = null;
                    }
                    ArrayList<Uri> uris;
                    if (paths != null) {
                        uris = new ArrayList<>(paths.size());
                        for (String path : paths) {
                            File source = new File(path);
                            boolean inCacheDir;
                            try {
                                String canonicalPath = source.getCanonicalPath();
                                File cacheDir = share.d();
                                try {
                                    String canonicalPath2 = cacheDir.getCanonicalPath();
                                    // Canonical paths resolve symlinks and ".." segments before
                                    // the case-sensitive prefix test. For example, with a share
                                    // directory at /x/share, the path /x/share/../a.png becomes
                                    // /x/a.png, is treated as outside, and is copied. An
                                    // IOException from either getCanonicalPath counts as outside,
                                    // so that file is copied as well.
                                    inCacheDir = StringsKt.startsWith(canonicalPath, canonicalPath2, false);
                                } catch (IOException unused) {
                                    inCacheDir = false;
                                }
                            } catch (IOException unused2) {
                                inCacheDir = false;
                            }
                            // Files outside the share directory are copied into it. A path that
                            // already lies inside it does not get a URI: the method logs and
                            // returns null, abandoning the whole share even if earlier paths were
                            // copied.
                            if (!inCacheDir) {
                                // Copy the file into the share cache so it can be exposed through the FileProvider.
                                File shareDir = share.d();
                                if (!shareDir.exists()) {
                                    shareDir.mkdirs();
                                }
                                // The copy keeps only the source's file name. Two sources named
                                // "a.png" in different folders both map to the same target, so the
                                // second copy replaces the first and both URIs point to the second
                                // file's contents.
                                File target = new File(shareDir, source.getName());
                                if (!source.exists()) {
                                    throw new kotlin.io.NoSuchFileException(source, null, "The source file doesn't exist.");
                                }
                                // An existing target is deleted before the copy. If that delete
                                // fails, FileAlreadyExistsException is thrown and the share aborts
                                // through rethrow.
                                if (target.exists() && !target.delete()) {
                                    throw new kotlin.io.FileAlreadyExistsException(source, target, "Tried to overwrite the destination, but failed to delete it.");
                                }
                                // A regular file is copied byte for byte. A directory source only
                                // gets an empty target directory created, and mkdirs returning
                                // false, including when the directory already exists, throws
                                // FileSystemException.
                                if (!source.isDirectory()) {
                                    File parentFile = target.getParentFile();
                                    if (parentFile != null) {
                                        parentFile.mkdirs();
                                    }
                                    FileInputStream streamIn = new FileInputStream(source);
                                    try {
                                        FileOutputStream streamOut = new FileOutputStream(target);
                                        try {
                                            byte[] buffer = new byte[8192];
                                            // read returns -1 at end of stream, which ends the
                                            // loop. Each pass writes only the count actually read,
                                            // so a 10000-byte file is written as 8192 bytes and
                                            // then 1808.
                                            for (int read = streamIn.read(buffer); read >= 0; read = streamIn.read(buffer)) {
                                                streamOut.write(buffer, 0, read);
                                            }
                                        } catch (Throwable th) {
                                            // closeFinally closes the stream and attaches any
                                            // close failure to th as a suppressed exception, so
                                            // the original error is the one rethrown. On the
                                            // normal path the output stream is closed before the
                                            // input stream.
                                            CloseableKt.closeFinally(streamOut, th);
                                            throw th;
                                        }
                                        streamOut.close();
                                    } catch (Throwable th) {
                                        CloseableKt.closeFinally(streamIn, th);
                                        throw th;
                                    }
                                    streamIn.close();
                                }
                                else if (!target.mkdirs()) {
                                    throw new kotlin.io.FileSystemException(source, target, "Failed to create target directory.");
                                }

                                // share.b is preferred whenever it is non-null, with the stored
                                // context as fallback. The same fallback is repeated below when
                                // querying packages and granting permissions.
                                Context activity = share.b;
                                if (activity == null) {
                                    activity = context;
                                }
                                // The FileProvider authority comes from share.f.getValue().
                                // getUriForFile throws IllegalArgumentException if the target is
                                // not under a path that this authority is configured to serve.
                                uris.add(FileProvider.getUriForFile(activity, share.f.getValue(), target));
                            }
                            else {
                                l5.c_2.l("Shared file can not be located in '" + share.d().getCanonicalPath() + "'");
                                return null;
                            }
                        }
                    } else {
                        uris = null;
                    }

                    Intent intent = new Intent();
                    // Text-only share. uri takes precedence over text when both are present.
                    // Subject and title are added only when non-null and not blank.
                    if (uris == null) {
                        intent.setAction("android.intent.action.SEND");
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.TEXT", uriText == null ? text : uriText);
                        if (subject != null && !StringsKt.isBlank(subject)) {
                            intent.putExtra("android.intent.extra.SUBJECT", subject);
                        }
                        if (title != null && !StringsKt.isBlank(title)) {
                            intent.putExtra("android.intent.extra.TITLE", title);
                        }
                    } else {
                        // Reached when "paths" was a list but produced no URIs, for example ["x",
                        // 3] filtered down to nothing, or an empty list. Returning null here skips
                        // building the chooser.
                        if (uris.isEmpty()) {
                            l5.c_2.l("Error sharing files: No files found");
                            return null;
                        }
                        if (uris.size() == 1) {
                            String str = (mimeTypes == null || mimeTypes.isEmpty()) ? "*/*" : (String) kotlin.collections.CollectionsKt.first(mimeTypes);
                            intent.setAction("android.intent.action.SEND");
                            intent.setType(str);
                            intent.putExtra("android.intent.extra.STREAM", (Parcelable) kotlin.collections.CollectionsKt.first(uris));
                        } else {
                            intent.setAction("android.intent.action.SEND_MULTIPLE");
                            String str;
                            if (mimeTypes == null || mimeTypes.isEmpty()) {
                                str = "*/*";
                            } else if (mimeTypes.size() == 1) {
                                str = (String) kotlin.collections.CollectionsKt.first(mimeTypes);
                            } else {
                                // Narrow to a shared "type/*" when the types differ, or fall back to "*/*".
                                str = (String) kotlin.collections.CollectionsKt.first(mimeTypes);
                                int lastIndex = mimeTypes.size() - 1;
                                for (int i = 1; i <= lastIndex; i++) {
                                    if (!Intrinsics.areEqual(str, mimeTypes.get(i))) {
                                        if (!z0_2.c(str).equals(z0_2.c(mimeTypes.get(i)))) {
                                            str = "*/*";
                                            break;
                                        }
                                        str = z0_2.c(mimeTypes.get(i)).concat("/*");
                                    }
                                }
                            }
                            intent.setType(str);
                            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
                        }

                        // With files attached, text is added only when non-blank. Unlike the
                        // text-only branch, the "uri" value is not used here.
                        if (text != null && !StringsKt.isBlank(text)) {
                            intent.putExtra("android.intent.extra.TEXT", text);
                        }
                        if (subject != null && !StringsKt.isBlank(subject)) {
                            intent.putExtra("android.intent.extra.SUBJECT", subject);
                        }
                        if (title != null && !StringsKt.isBlank(title)) {
                            intent.putExtra("android.intent.extra.TITLE", title);
                        }
                        // The receiving app can read the content URIs.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    // FLAG_UPDATE_CURRENT is OR-ed with the value from share.g. Request code 0
                    // means every call targets the same PendingIntent slot.
                    PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, new Intent(context, SharePlusPendingIntent.class), share.g.getValue().intValue() | PendingIntent.FLAG_UPDATE_CURRENT);
                    // title may be null, and the same title serves as the chooser heading and as
                    // EXTRA_TITLE when it is non-blank.
                    Intent createChooser = Intent.createChooser(intent, title, broadcast.getIntentSender());
                    if (uris != null) {
                        Context activity2 = share.b;
                        // Every package that can handle the chooser gets read and write grants on
                        // every URI, because the target the user will pick is not known yet.
                        List<ResolveInfo> resolveInfos = (activity2 == null ? context : activity2).getPackageManager().queryIntentActivities(createChooser, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo info : resolveInfos) {
                            String packageName = info.activityInfo.packageName;
                            for (Uri uri : uris) {
                                Context activity3 = share.b;
                                if (activity3 == null) {
                                    activity3 = context;
                                }
                                activity3.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                        }
                    }
                    return createChooser;
                }
                // Reads the system camera IDs from presence.j and wraps each one with g4.j0.a. An
                // ID that throws IllegalArgumentException is logged and skipped rather than
                // failing the whole refresh. On success the list goes to presence.c and then to
                // callback.a. Any other exception sends null with the error to presence.c and the
                // error to callback.c.
                case 2: {
                    b1.i_2 callback = (b1.i_2) this.argument;
                    n.g0_2 presence = (n.g0_2) this.receiver;
                    ResultKt.throwOnFailure(obj);
                    try {
                        String[] cameraIdList = presence.j.getCameraIdList();
                        ArrayList cameraIds = new ArrayList();
                        for (String systemId : cameraIdList) {
                            c0.s_2 cameraId;
                            try {
                                cameraId = g4.j0.a(systemId, null, null);
                            } catch (IllegalArgumentException e) {
                                Log.w("PipePresenceSrc", "Could not create CameraIdentifier for system ID: " + systemId, e);
                                cameraId = null;
                            }

                            if (cameraId != null) {
                                cameraIds.add(cameraId);
                            }
                        }
                        Log.d("PipePresenceSrc", "[FetchData] Refreshed camera list from hardware: " + cameraIds);
                        presence.c(cameraIds, null);
                        callback.a(cameraIds);
                    } catch (Exception e2) {
                        Log.e("PipePresenceSrc", "[FetchData] Failed to refresh camera list from hardware.", e2);
                        presence.c(null, e2);
                        callback.c(e2);
                    }
                    return Unit.INSTANCE;
                }
                // Writes the bytes in delegate.e0 to the chosen URI. When openOutputStream returns
                // null, nothing is written, but the save step still runs. Null bytes open and
                // close the stream without a write. Success and IOException both hand their result
                // to the main looper through a6.a_2, with codes 24 and 25 selecting the outcome.
                // Other exceptions are not caught here and leave through rethrow.
                case 3: {
                    p5.c_2 delegate = (p5.c_2) this.receiver;
                    Context context2 = delegate.W;
                    ResultKt.throwOnFailure(obj);
                    try {
                        Uri uri2 = (Uri) this.argument;
                        byte[] bytes = delegate.e0;
                        OutputStream openOutputStream = context2.getContentResolver().openOutputStream(uri2);
                        if (openOutputStream != null) {
                            try {
                                if (bytes != null) {
                                    openOutputStream.write(bytes);
                                }
                            } catch (Throwable th) {
                                CloseableKt.closeFinally(openOutputStream, th);
                                throw th;
                            }
                            openOutputStream.close();
                        }
                        Uri saved = p5.h_2.g(context2, uri2, delegate.f0, delegate.g0);
                        new Handler(Looper.getMainLooper()).post(new a6.a_2(delegate, saved, 24));
                    } catch (IOException e3) {
                        Log.e("FilePickerDelegate", "Error while saving file", e3);
                        new Handler(Looper.getMainLooper()).post(new a6.a_2(delegate, e3, 25));
                    }
                    return Unit.INSTANCE;
                }
                // Cancels the binding's job before binding, then binds with the binding itself as
                // the connection and BIND_AUTO_CREATE. Success returns Unit, and failure logs and
                // returns null. The bound flag stays false after a failed bind.
                case 4: {
                    ResultKt.throwOnFailure(obj);
                    ((ServiceBinding) this.receiver).job.cancel(null);
                    ServiceBinding binding = (ServiceBinding) this.receiver;
                    // The result is stored on the binding before it is tested; a failed bind
                    // returns null instead of unit.
                    binding.bound = App.context().bindService(((ServiceBinding) this.receiver).intent, (ServiceBinding) this.argument, Context.BIND_AUTO_CREATE);
                    Object result = null;
                    if (((ServiceBinding) this.receiver).bound) {
                        result = Unit.INSTANCE;
                    } else {
                        l5.c_2.n("bindService() failed");
                    }
                    return result;
                }
                // Adds each spec's o value to a fresh c2_2 builder. The result is true only when
                // the upper bound of the built range is above 30, so an upper bound of 60 gives
                // true and exactly 30 gives false. The result is returned as a boxed Boolean.
                case 5: {
                    ResultKt.throwOnFailure(obj);
                    List<j2_2> streamSpecs = (List<j2_2>) this.argument;
                    c2_2 builder = new c2_2();
                    for (j2_2 spec : streamSpecs) {
                        builder.a(spec.o);
                    }
                    return ((Number) builder.b().g.a().getUpper()).intValue() > 30;
                }
                // An empty set changes nothing. For a non-empty set, the mode is read from the
                // config; for example, a setting whose c is 4 gives mode 4, while a missing
                // setting or a c of -1 keeps mode 1.
                case 6:
                    ResultKt.throwOnFailure(obj);
                    if (!((Set) this.receiver).isEmpty()) {
                        Set set = (Set) this.receiver;
                        n.j0 config = new n.j0(set, true);
                        d2_2 value;
                        if (((c2_2) config.e.getValue()).c()) {
                            value = (d2_2) config.f.getValue();
                        } else {
                            value = null;
                        }
                        // Falls back to 1 when no setting is available or it is -1.
                        int mode = 1;
                        if (value != null) {
                            i0.t0_2 setting = value.g;
                            if (setting != null && setting.c != -1) {
                                mode = setting.c;
                            }
                        }
                        t0_2 control = (t0_2) this.argument;
                        boolean changed;
                        // control.i is compared and set while holding control.d, so concurrent
                        // callers see one consistent value. control.f() runs only when the mode
                        // actually changed, and it runs after the lock is released.
                        synchronized (control.d) {
                            if (control.i != mode) {
                                control.i = mode;
                                changed = true;
                            } else {
                                changed = false;
                            }
                        }
                        if (changed) {
                            control.f();
                        }
                    }
                    return Unit.INSTANCE;
                // Applies the current control settings to the active session, but only for the
                // latest request. A requestId that no longer equals control.g means a newer
                // request was issued, and this one does nothing. A null session reports "Camera is
                // not active." through control.c instead.
                case 7: {
                    ResultKt.throwOnFailure(obj);
                    t0_2 control = (t0_2) this.receiver;
                    long requestId = ((kotlin.jvm.internal.Ref.LongRef) this.argument).element;
                    Integer autoMode = 1;
                    h1_2 session = control.e;
                    if (session == null) {
                        control.c(new c0.n_2("Camera is not active."));
                    } else {
                        boolean current;
                        synchronized (control.d) {
                            current = requestId == control.g;
                        }
                        // Only the latest request is applied.
                        if (current) {
                            int aeSetting;
                            int focusSetting;
                            boolean aeFlag;
                            Integer aeOverride;
                            Integer focusOverride;
                            // All five settings are read under one lock so they form a single
                            // consistent snapshot. The computation below then works without
                            // holding the lock.
                            synchronized (control.d) {
                                aeSetting = control.h;
                                focusSetting = control.i;
                                aeFlag = control.j;
                                aeOverride = control.k;
                                focusOverride = control.l;
                            }
                            int aeMode = control.d(aeSetting, aeFlag, aeOverride);
                            // An override in focusOverride always wins. Otherwise a focusSetting
                            // of 3 keeps 3, and any other value becomes 4; for example,
                            // focusSetting 1 requests 4.
                            int focusMode = 3;
                            if (focusOverride != null) {
                                focusMode = focusOverride;
                            } else if (focusSetting != 3) {
                                focusMode = 4;
                            }
                            kotlin.Pair aePair = new kotlin.Pair(CaptureRequest.CONTROL_AE_MODE, pc.d(control.a.b, aeMode));
                            v.r_2 metadata = control.a.b;
                            // Use the requested AF mode if supported, else 4, else 1, else 0.
                            int afMode = 4;
                            // Example: if 3 is requested but the metadata lists only 1 and 0, then
                            // 3 and 4 are both missing, so afMode becomes 1. With an empty list it
                            // becomes 0.
                            if (pc.b(metadata).contains(focusMode)) {
                                afMode = focusMode;
                            } else if (!pc.b(metadata).contains(4)) {
                                afMode = pc.b(metadata).contains(autoMode) ? 1 : 0;
                            }
                            kotlin.Pair afPair = new kotlin.Pair(CaptureRequest.CONTROL_AF_MODE, afMode);
                            v.r_2 metadata2 = control.a.b;
                            // The AWB mode is 1 when pc.c lists 1 for this metadata, otherwise 0.
                            int awbMode = pc.c(metadata2).contains(autoMode) ? 1 : 0;
                            kotlin.Pair[] pairs = new kotlin.Pair[3];
                            pairs[0] = aePair;
                            pairs[1] = afPair;
                            pairs[2] = new kotlin.Pair(CaptureRequest.CONTROL_AWB_MODE, awbMode);
                            Map parameters = kotlin.collections.MapsKt.mapOf(pairs);
                            try {
                                // Submission errors thrown at once go to control.c. The listener
                                // list is copied under the lock before invokeOnCompletion, so
                                // listeners added or removed later are not notified for this
                                // request.
                                kotlinx.coroutines.Deferred submitted = session.a(parameters, g1_2.DEFAULT, f1_2.b);
                                List listeners;
                                synchronized (control.d) {
                                    listeners = kotlin.collections.CollectionsKt.toList(control.f);
                                }
                                submitted.invokeOnCompletion(new c8.d_2(listeners, control, 7));
                            } catch (Exception e4) {
                                control.c(e4);
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
                // Passes the W field of the x0_2 argument to config.a and returns Unit.
                case 8: {
                    ResultKt.throwOnFailure(obj);
                    n.j0 config = (n.j0) this.receiver;
                    y0_2 state = ((x0_2) this.argument).W;
                    config.a(state);
                    return Unit.INSTANCE;
                }
                // Runs the command through Core and reports only exceptions thrown synchronously
                // by execute. Such an error becomes a "CORE_ERROR" response whose message may be
                // null. When execute returns normally, nothing is sent to result here; any reply
                // goes through the e6.h_2 wrapper passed to execute.
                case 9: {
                    Unit unit = Unit.INSTANCE;
                    ResultKt.throwOnFailure(obj);
                    String command = (String) this.receiver;
                    p5.j_2 result = (p5.j_2) this.argument;
                    e6.t_2 callback = new e6.t_2(result, 3);
                    Object outcome;
                    try {
                        Core.INSTANCE.execute(command, new e6.h_2(callback, 5));
                        outcome = unit;
                    } catch (Throwable outError) {
                        outcome = ResultKt.createFailure(outError);
                    }
                    Throwable error = outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null;
                    if (error != null) {
                        result.a("CORE_ERROR", error.getMessage(), null);
                    }
                    return unit;
                }
                // Sends the string in argument to the plugin's channel under the method name
                // "event", with a null third argument. A channel that was never set throws instead
                // of sending.
                case 10: {
                    ResultKt.throwOnFailure(obj);
                    b3.c_2 channel = ((EventPlugin) this.receiver).channel;
                    // A null channel never reaches the send: if the throw helper returns, throw null
                    // raises a NullPointerException.
                    if (channel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("channel");
                        throw null;
                    }
                    channel.g("event", (String) this.argument, null);
                    return Unit.INSTANCE;
                }
                // The shared state is stored on VpnController before showStopNotification runs, so
                // that call sees the new value. The result is then answered with an empty string.
                case 11: {
                    ResultKt.throwOnFailure(obj);
                    VpnController.sharedState = (SharedState) this.receiver;
                    VpnController.showStopNotification();
                    ((p5.j_2) this.argument).d("");
                    return Unit.INSTANCE;
                }
                // Returns a boxed Boolean. It is true only when receiver is a v1.c_2 whose a is at
                // most argument's a; for example, 3 against 5 gives true and 6 against 5 gives
                // false. Any other subtype always gives false.
                case 12: {
                    ResultKt.throwOnFailure(obj);
                    v1.p0_2 state = (v1.p0_2) this.receiver;
                    return state instanceof v1.c_2 && state.a <= ((v1.p0_2) this.argument).a;
                }
                case 13:
                    ResultKt.throwOnFailure(obj);
                    ((w.e_2) this.receiver).y(((v.c_2) this.argument).a);
                    return Unit.INSTANCE;
                // Passes the same a value to y on every element of e, in iterator order.
                case 14: {
                    ResultKt.throwOnFailure(obj);
                    Iterator iterator = ((w.x_2) this.receiver).e.iterator();
                    while (iterator.hasNext()) {
                        ((i1_2) iterator.next()).y(((v.c_2) this.argument).a);
                    }
                    return Unit.INSTANCE;
                }
                // Either value may be null, and each is skipped when it is. o() on the first value
                // runs before a(null) on the second.
                case 15: {
                    ResultKt.throwOnFailure(obj);
                    e2_2 closeable = (e2_2) this.receiver;
                    if (closeable != null) {
                        closeable.o();
                    }
                    q3_2 pending = (q3_2) this.argument;
                    if (pending != null) {
                        pending.a(null);
                    }
                    return Unit.INSTANCE;
                }
                // Returns the value of c1.d for the string unchanged, as the result of invoke.
                case 16:
                    ResultKt.throwOnFailure(obj);
                    return ((c1) this.receiver).d((String) this.argument);
                // Appends receiver to the deque stored on the queue, then moves every element
                // already waiting in queue.a0 into the same deque. The whole deque is then passed
                // to queue.W. This body does not clear the deque, so it still holds these elements
                // after the call.
                default: {
                    ResultKt.throwOnFailure(obj);
                    Object item = this.receiver;
                    f3.a_2 queue = (f3.a_2) this.argument;
                    kotlin.collections.ArrayDeque pruned = queue.b0;
                    pruned.addLast(item);
                    // Drain everything already waiting in the channel.
                    kotlinx.coroutines.channels.ReceiveChannel channel = queue.a0;
                    // The loop stops at the first d8.p_2 result: nothing waiting, or the channel closed.
                    for (Object next = d8.q_2.m(channel); !(next instanceof d8.p_2); next = d8.q_2.m(channel)) {
                        pruned.addLast(next);
                    }
                    Log.d("CXCP", "PruningProcessingQueue: Pruning ".concat(String.valueOf(pruned)));

                    queue.W.invoke(pruned);
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable th22) {
            // rethrow never returns normally. Writing throw on its result lets the compiler see
            // that this path always exits by throwing.
            throw rethrow(th22);
        }
    }

    /**
     * Completion comes first here; the fields are set exactly as in the next constructor. Cases 6
     * and 7 call this form.
     */
    public PipeListFetchContinuation(Continuation completion, Object receiver, Object argument, int caseIndex) {
        super(2, completion);
        this.caseIndex = caseIndex;
        this.argument = argument;
        this.receiver = receiver;
    }

    public PipeListFetchContinuation(Object receiver, Object argument, Continuation completion, int caseIndex) {
        super(2, completion);
        this.caseIndex = caseIndex;
        this.argument = argument;
        this.receiver = receiver;
    }

    /**
     * Leaves receiver null; for cases 0, 12 and the default, create sets it right after construction.
     */
    public PipeListFetchContinuation(Object argument, Continuation completion, int caseIndex) {
        super(2, completion);
        this.caseIndex = caseIndex;
        this.argument = argument;
    }

    /** Throws a checked exception without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable object propagates with its
        // type and stack trace intact.
        throw (T) thrown;
    }

    /**
     * Fixed per instance and shared by invoke, create and invokeSuspend. Any value above 16 runs the
     * default body, which create makes with 17.
     */
    public final int caseIndex;
}
