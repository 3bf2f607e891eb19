package build.donut.minecraft.client

import com.sun.net.httpserver.HttpsServer
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import stubs.service.ServiceStandIn

/**
 * Starts the mod as stubs/run does (service stand-in, loader stand-in, mixins, entrypoint, client stand-in) in a
 * fresh game directory under target/, feeds it commands and returns what it printed.
 */
class GameRun(val gameDir: Path = Files.createTempDirectory(Path.of("").toAbsolutePath(), "run")) {
    companion object {
        private val root = Path.of(System.getProperty("basedir"))
        private var service: HttpsServer? = null

        fun startService() {
            service = service ?: ServiceStandIn.start(root)
        }

        fun stopService() {
            service?.stop(0)
            service = null
        }
    }

    fun run(vararg commands: String): String {
        val java = Path.of(System.getProperty("java.home"), "bin", "java").toString()
        val process = ProcessBuilder(java, "-Djdk.net.hosts.file=${root.resolve("stubs/hosts")}",
            "-Djavax.net.ssl.trustStore=${root.resolve("target/service-stand-in.p12")}", "-Djavax.net.ssl.trustStorePassword=changeit",
            "-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.launch.Launch")
            .directory(gameDir.toFile())
            .redirectErrorStream(true)
            .start()
        process.outputStream.bufferedWriter().use { it.write(commands.joinToString("\n", postfix = "\n")) }
        val output = process.inputStream.bufferedReader().readText()
        check(process.waitFor(60, TimeUnit.SECONDS) && process.exitValue() == 0) { output }
        return output
    }
}
