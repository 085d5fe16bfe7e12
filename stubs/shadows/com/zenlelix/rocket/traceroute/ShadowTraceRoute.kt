// Stand-in for the native library libtraceroute (JNI), which can't be had here: a Robolectric
// shadow of the first commit's TraceRoute that implements its `external fun execute`. It runs the
// system's traceroute with the arguments TraceRoute builds (the host last), feeds each line of its
// output to TraceRoute.appendResult as the library does, and returns the exit code (0 = success).
// The library writes each hop as "1  127.0.0.1 (127.0.0.1)  0.1ms ...", the form that its readers
// parse, so the system's "-n" hop lines are handed on in that form.
package com.zenlelix.rocket.traceroute

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(TraceRoute::class)
class ShadowTraceRoute {

    @Implementation
    fun execute(args: Array<String>, type: Int): Int = try {
        // TraceRoute passes each option with its value in one element ("-m 8"), so they are split.
        val command = args.flatMap { it.trim().split(Regex("\\s+")) }.filter { it.isNotEmpty() }
        val process = ProcessBuilder(command).redirectErrorStream(true).start()
        process.inputStream.bufferedReader().forEachLine { TraceRoute.appendResult(hop(it) + "\n", type) }
        process.waitFor()
    } catch (e: Exception) {
        TraceRoute.appendResult("traceroute failed: ${e.message}\n", type)
        -1
    }

    private fun hop(line: String) = line.replace(Regex("^(\\s*\\d+\\s+)([\\d.:a-fA-F]+)\\s"), "$1$2 ($2) ").replace(" ms", "ms")
}
