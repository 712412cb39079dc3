package app.ftdunlim.dispatch;

/**
 * Receives the body of a request that DispatchTask sent; null when the request failed.
 */
public interface ResponseCallback {

    void onResponse(String body);
}
