package localserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.sigpipe.jbsdiff.Diff
import java.io.ByteArrayOutputStream
import java.io.RandomAccessFile
import java.nio.file.Files
import java.security.MessageDigest
import java.util.Random
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/**
 * Downloads: the APK and app-bundle details, the files themselves (200, or 206 for a Range), and
 * TapBox's version and game list. data/downloads.json names the apps; each file's bytes are made
 * from its app, version and name, so every version of an APK is the same file each time, and an
 * older version's APK hash (META-INF entries and its last MiB) finds a bsdiff patch to the current.
 * A download line marked "previous" serves the previous version's bytes under the current names.
 */
object DownloadsEndpoints : Endpoints {
    private val spec: JsonObject by lazy { JsonParser.parseString(LocalServer.data("downloads.json")).asJsonObject }
    private val files = ConcurrentHashMap<String, ByteArray>()

    override fun register(server: LocalServer) {
        for (path in listOf("/apk/v1/detail", "/apk/v1/detail-with-user")) {
            server.post(path) { call -> detail(call, app("apk_id", call.param("id")) ?: return@post notFound()) }
        }
        for (path in listOf("/aab/v1/detail-with-device", "/aab/v1/detail-with-user")) {
            server.get(path) { call -> detail(call, app("aab_id", call.param("id")) ?: return@get notFound()) }
        }
        server.get("/downloads/{line}/{id}/{version}/{name}") { call ->
            val line = spec.getAsJsonObject("lines").get(call.pathParams["line"])?.asString ?: return@get notFound()
            val version = call.pathParams.getValue("version").toInt() - (if (line == "previous") 1 else 0)
            val bytes = file(call.pathParams.getValue("id"), version, call.pathParams.getValue("name")) ?: return@get notFound()
            val from = call.header("Range")?.removePrefix("bytes=")?.substringBefore('-')?.toIntOrNull()
            if (from == null) Reply(200, bytes, "application/octet-stream")
            else Reply(206, bytes.copyOfRange(from, bytes.size), "application/octet-stream",
                mapOf("Content-Range" to "bytes $from-${bytes.size - 1}/${bytes.size}"))
        }
        server.post("/api/v2/Android/sandBox/version") { _ ->
            val box = spec.getAsJsonObject("tapbox")
            val bytes = file("tapbox", box.get("version").asInt, "tapbox.apk")!!
            LocalServer.gate(mapOf("ver" to box.get("version").asLong, "FileSize" to bytes.size / 1024,
                "downUrl" to url("cdn", "tapbox", box.get("version").asInt, "tapbox.apk"), "md5" to md5(bytes)))
        }
        server.get("/api/v2/Android/sandBox/list") { _ ->
            LocalServer.gate(mapOf("GamePkgNames" to spec.getAsJsonObject("tapbox").getAsJsonArray("games").map { it.asString }))
        }
    }

    private fun notFound() = LocalServer.text(404, "not found")

    private fun app(key: String, id: String?): JsonObject? = spec.getAsJsonArray("apps").map { it.asJsonObject }
        .firstOrNull { it.get(key)?.asString == id?.substringAfter("aab:")?.substringBefore(':') }

    private fun url(line: String, id: String, version: Int, name: String) =
        "${LocalServer.start().address}/downloads/$line/$id/$version/$name"

    private fun entry(line: String, id: String, version: Int, name: String, extra: Map<String, Any?> = emptyMap()): Map<String, Any?> {
        val bytes = file(id, version, name)!!
        return mapOf("name" to name, "size" to bytes.size, "md5" to md5(bytes), "download" to url(line, id, version, name)) + extra
    }

    private fun detail(call: Call, app: JsonObject): Reply {
        val line = call.param("end_point").orEmpty().ifEmpty { spec.getAsJsonObject("lines").keySet().first() }
        val id = (app.get("apk_id") ?: app.get("aab_id")).asString
        val version = app.get("version").asInt
        val data = parts(line, app)
        val hash = call.param("apk_hash")
        val from = (1 until version).firstOrNull { hash != null && apkHash(file(id, it, "$id.base.apk")!!) == hash }
        if (from != null) {
            data["apk_patch"] = entry(line, id, version, "$id.$from.patch", mapOf("hash_v2" to hash))
        }
        return LocalServer.tap(data)
    }

    /** An APK's download as a TapTap app carries it: the APK and its OBBs, each with its name, size and MD5. */
    fun download(apkId: String): Map<String, Any?> = parts(spec.getAsJsonObject("lines").keySet().first(), app("apk_id", apkId)!!)

    private fun parts(line: String, app: JsonObject): MutableMap<String, Any?> {
        val id = (app.get("apk_id") ?: app.get("aab_id")).asString
        val version = app.get("version").asInt
        val data = mutableMapOf<String, Any?>("apk" to entry(line, id, version, "$id.base.apk"))
        app.getAsJsonArray("obbs")?.let { obbs ->
            data["obbs"] = (0 until obbs.size()).map { entry(line, id, version, "main.$version.${app.get("package").asString}.$it.obb", mapOf("dir" to null)) }
        }
        app.getAsJsonArray("splits")?.let { splits ->
            data["splits"] = splits.map { entry(line, id, version, "$id.config.${it.asString}.apk") }
        }
        return data
    }

    /** The bytes of one file: an APK (a zip), an OBB, or the patch from an older APK ("<id>.<from>.patch"). */
    private fun file(id: String, version: Int, name: String): ByteArray? = if (version < 1) null else files.getOrPut("$id/$version/$name") {
        val patchFrom = Regex("$id\\.(\\d+)\\.patch").matchEntire(name)?.groupValues?.get(1)?.toInt()
        when {
            patchFrom != null -> ByteArrayOutputStream().also {
                Diff.diff(file(id, patchFrom, "$id.base.apk"), file(id, version, "$id.base.apk"), it)
            }.toByteArray()
            name.endsWith(".apk") -> apk(id, version, name)
            else -> seeded("$id/$name", size(id, "obb"), version)
        }
    }

    private fun size(id: String, part: String): Int {
        val app = spec.getAsJsonArray("apps").map { it.asJsonObject }.firstOrNull { (it.get("apk_id") ?: it.get("aab_id")).asString == id }
            ?: spec.getAsJsonObject("tapbox")
        return if (part == "obb") app.getAsJsonArray("obbs")[0].asJsonObject.get("size").asInt else app.get("apk_size").asInt
    }

    /** Random bytes from the name; a newer version rewrites only the first 4 KiB. */
    private fun seeded(name: String, size: Int, version: Int): ByteArray {
        val bytes = ByteArray(size).also { Random(name.hashCode().toLong()).nextBytes(it) }
        Random(name.hashCode() * 31L + version).nextBytes(ByteArray(minOf(4096, size)).also { it.copyInto(bytes) })
        return bytes
    }

    private fun apk(id: String, version: Int, name: String): ByteArray {
        val body = seeded("$id/$name", if (name.contains(".config.")) 20000 else size(id, "apk"), version)
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            // stored, as the body is: every version of an APK has the same length
            val manifest = "Manifest-Version: 1.0\nName: $name\nVersion: $version\n".toByteArray()
            zip.putNextEntry(ZipEntry("META-INF/MANIFEST.MF").apply {
                method = ZipEntry.STORED; size = manifest.size.toLong(); crc = CRC32().also { it.update(manifest) }.value
            })
            zip.write(manifest)
            val stored = ZipEntry("assets/game.bin").apply {
                method = ZipEntry.STORED; size = body.size.toLong(); crc = CRC32().also { it.update(body) }.value
            }
            zip.putNextEntry(stored)
            zip.write(body)
        }
        return out.toByteArray()
    }

    fun md5(bytes: ByteArray): String = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    /** The hash the app sends as apk_hash (its PatchUtil2.getApkHash): META-INF entries by name, then the last MiB. */
    fun apkHash(bytes: ByteArray): String {
        val tmp = Files.createTempFile("apk", ".apk").toFile().apply { writeBytes(bytes); deleteOnExit() }
        val md5 = MessageDigest.getInstance("MD5")
        ZipFile(tmp).use { zip ->
            zip.entries().toList().filter { it.name.startsWith("META-INF") && !it.isDirectory }.sortedBy { it.name }
                .forEach { md5.update(zip.getInputStream(it).readBytes()) }
        }
        RandomAccessFile(tmp, "r").use { f ->
            val tail = ByteArray(1024 * 1024); f.seek(f.length() - tail.size); f.readFully(tail); md5.update(tail)
        }
        tmp.delete()
        return md5.digest().joinToString("") { "%02x".format(it) }
    }

    /** The APK of an app's version, as a test installs it before a patch update. */
    fun installedApk(id: String, version: Int): ByteArray = file(id, version, "$id.base.apk")!!
}
