package app.tasks;

import client.ClientContext;
import client.RequestSession;
import http.RequestData;
import responders.Response;

/**
 * Base handler that declines every request by returning null; subclasses override resolve to
 * accept some.
 */
public abstract class RequestHandler {

    /**
     * Returns a response for the request, or null when this handler does not handle it.
     *
     * @param engine  the client context
     * @param data    the request
     * @param session the session the request belongs to
     * @return result or null.
     */
    public Response resolve(ClientContext engine, RequestData data,
                            RequestSession session) {
        return null;
    }
}
