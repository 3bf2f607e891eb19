package build.donut.minecraft.client

import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/**
 * Starts the mod as stubs/run does (loader stand-in, mixins, entrypoint, client stand-in) in a fresh game directory
 * under target/, feeds it commands and returns what it printed.
 */
class GameRun(val gameDir: Path = Files.createTempDirectory(Path.of("").toAbsolutePath(), "run")) {
    fun run(vararg commands: String): String {
        val java = Path.of(System.getProperty("java.home"), "bin", "java").toString()
        val process = ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.launch.Launch")
            .directory(gameDir.toFile())
            .redirectErrorStream(true)
            .start()
        process.outputStream.bufferedWriter().use { it.write(commands.joinToString("\n", postfix = "\n")) }
        val output = process.inputStream.bufferedReader().readText()
        check(process.waitFor(60, TimeUnit.SECONDS) && process.exitValue() == 0) { output }
        return output
    }
}
