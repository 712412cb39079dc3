/*
 * An IOException for file operations. The three-argument constructor formats its message, so
 * source a, target b and message m give "a -> b: m", or "a: m" when target is null.
 */
package app.fileio

import java.io.File
import java.io.IOException

open class FileOperationException : IOException {

    constructor(file: File, target: File?, message: String) : super(buildMessage(file, target, message))

    constructor() : super()

    constructor(cause: Throwable) : super(cause)

    private companion object {

        fun buildMessage(source: File, target: File?, message: String): String =
            StringBuilder(source.toString()).apply {
                target?.run {
                    append(" -> $target")
                }
                append(": $message")
            }.toString()
    }
}
