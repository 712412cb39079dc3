/*
 * Resolves requests in mode 0 by handing http and https URIs to the context's executor and
 * returning the result object at once. Every other mode defers to the base handler, which returns
 * null.
 */
package app.tasks;

import client.ClientContext;
import client.RequestSession;
import executor.RequestExecutor;
import http.RequestData;
import http.ResponseResult;
import responders.Response;

public final class HttpHandler extends RequestHandler {

    // 0 handles http(s) requests; other modes use the default of RequestHandler
    public final int mode;

    public HttpHandler(int mode) {
        this.mode = mode;
    }

    @Override
    public Response resolve(ClientContext engine, RequestData requestData,
                            RequestSession session) {
        switch (mode) {
            case 0: {
                ResponseResult result;
                // getScheme() is null for relative URIs. startsWith accepts both http and https.
                // Any other scheme returns null, meaning this handler does not take the request.
                if (requestData.uri.getScheme() != null && requestData.uri.getScheme().startsWith("http")) {
                    RequestExecutor executor = engine.executor;
                    TaggedHolder callback = new TaggedHolder(session, 0);
                    // The fresh result is returned as soon as execute returns, and the session is
                    // wrapped with tag 0 as its callback.
                    result = new ResponseResult();
                    executor.execute(requestData, 0, result, callback);
                } else {
                    result = null;
                }
                return result;
            }
            default:
                return super.resolve(engine, requestData, session);
        }
    }
}
