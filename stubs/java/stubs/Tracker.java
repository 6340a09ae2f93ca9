// Stands in for the install/sale tracker (track.omguk.com/mobileapptracking/TrackingService.svc/track?...).
// A plain stand-in: it records the query parameters of each call and answers 200 with an empty body.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Tracker implements HttpHandler {

    /** The query parameters of every call, in order. */
    public final List<Map<String, String>> calls = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        StubServer.readBody(exchange);
        calls.add(Collections.unmodifiableMap(StubServer.query(exchange)));
        StubServer.send(exchange, 200, "text/plain; charset=UTF-8", "");
    }
}
