/*
 * Joins SourceHandler and SinkHandler into one type, adding no members of its own.
 */
package v5;

import m5.SinkHandler;
import m5.SourceHandler;

public interface CompositeHandler extends SourceHandler, SinkHandler {
}
