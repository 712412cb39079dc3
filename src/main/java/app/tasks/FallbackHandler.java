/*
 * Declares a final responder that adds nothing to AbstractResponder's inherited behavior.
 */
package app.tasks;

import responders.AbstractResponder;

public final class FallbackHandler extends AbstractResponder {

}
