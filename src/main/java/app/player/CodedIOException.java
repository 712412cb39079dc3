/*
 * An IOException that wraps another exception as its cause and carries an int code fixed at
 * construction.
 */
package app.player;

import java.io.IOException;

public final class CodedIOException extends IOException {
    public final int code;

    public CodedIOException(Exception exception, int code) {
        super(exception);
        this.code = code;
    }
}
