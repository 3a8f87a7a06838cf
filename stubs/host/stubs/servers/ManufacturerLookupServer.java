// Stand-in for the manufacturer's service lookup by VIN: answers from a small table of VINs in the shape of the real service, NOT_FOUND for others.
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class ManufacturerLookupServer {
    static final String PATH = "/de-at/service/Service-and-safety-check/_jcr_content/root/responsivegrid_1_col/servicelookup.servicelookup.json";

    /** The VINs the lookup knows, each with the data part of its answer. */
    public static final Map<String, String> VEHICLES = Map.of(
            "VBKEXF4R0RM123456", "{\"modelName\":\"450 EXC-F\",\"modelYear\":2024,\"isRecall\":false,\"services\":["
                    + "{\"date\":\"2024-05-14\",\"action\":\"First service\",\"dealer\":\"Motorrad Muster GmbH\",\"mileage\":\"1000\"},"
                    + "{\"date\":\"2025-03-02\",\"action\":\"Annual service\",\"dealer\":\"Motorrad Muster GmbH\",\"mileage\":\"7450\"}]}",
            "VBKLDV4E9NM654321", "{\"modelName\":\"690 ENDURO R\",\"modelYear\":\"2022\",\"isRecall\":\"true\",\"services\":["
                    + "{\"date\":\"2022-09-20\",\"action\":\"First service\",\"dealer\":\"Zweirad Beispiel KG\",\"mileage\":\"1000\"}]}");

    private final AtomicInteger failNextStatus = new AtomicInteger();

    /** Answers the next request with this HTTP status (e.g. 503), as a busy server does; later ones are answered again. */
    public void failNext(int status) {
        failNextStatus.set(status);
    }

    void get(HttpExchange exchange) throws IOException {
        int fail = failNextStatus.getAndSet(0);
        if (fail != 0) {
            exchange.sendResponseHeaders(fail, -1);
            exchange.close();
            return;
        }
        String query = exchange.getRequestURI().getQuery();
        String vin = query != null && query.startsWith("vin=") ? query.substring(4) : "";
        String data = VEHICLES.get(vin);
        String json = data != null
                ? "{\"status\":{\"success\":true,\"messages\":[]},\"data\":" + data + "}"
                : "{\"status\":{\"success\":false,\"messages\":[\"No vehicle found for this VIN\"]},\"data\":null}";
        UpdateServer.send(exchange, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }
}
