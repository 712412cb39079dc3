/*
 * Final responder with no members of its own; all its behavior comes from AbstractResponder.
 */
package app.tasks;

import responders.AbstractResponder;

public final class ResponseHandler extends AbstractResponder {

}
