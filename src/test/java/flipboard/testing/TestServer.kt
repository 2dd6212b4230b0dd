/*
 * Keeps one content server per test process. The first read of baseUrl resets the data folder and
 * starts the server on it. Tests then restore or edit its files through reset and file.
 */
package flipboard.testing

import server.ContentServer
import java.io.File
import java.nio.file.Files

/** The content-server stand-in of stubs/server, serving a fresh copy of its sample data for the test run. */
object TestServer {
    val data: File = Files.createTempDirectory("content-data").toFile()
    private val server: ContentServer by lazy {
        reset()
        // Port 0 lets the system pick a free port, and baseUrl reads that port back.
        ContentServer(0, data.toPath()).also { it.start() }
    }
    val baseUrl: String get() = "http://localhost:${server.port()}/"

    /** Puts the sample data back as it ships, dropping what earlier tests wrote. */
    fun reset() {
        data.deleteRecursively()
        File("stubs/server/sample-data").copyRecursively(data)
    }

    fun file(path: String): File = File(data, path).also { it.parentFile.mkdirs() }
}
