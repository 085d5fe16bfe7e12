// Stand-in for the native library libtraceroute (JNI), which can't be had here: it runs the
// system's traceroute with the arguments TraceRoute builds (the host last), feeds each line of its
// output to TraceRoute.appendResult as the library does, and returns the exit code (0 = success).
package com.zenlelix.rocket.traceroute

internal object Libtraceroute {

    fun execute(args: Array<String>, type: Int): Int = try {
        // TraceRoute passes each option with its value in one element ("-m 8"), so they are split.
        val command = args.flatMap { it.trim().split(Regex("\\s+")) }.filter { it.isNotEmpty() }
        val process = ProcessBuilder(command).redirectErrorStream(true).start()
        process.inputStream.bufferedReader().forEachLine { TraceRoute.appendResult("$it\n", type) }
        process.waitFor()
    } catch (e: Exception) {
        TraceRoute.appendResult("traceroute failed: ${e.message}\n", type)
        -1
    }
}
