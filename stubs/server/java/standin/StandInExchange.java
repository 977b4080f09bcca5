/*
 * Stand-in for the exchanges the app reads (Binance, Okex, Huobi, Bitfinex over https; Huobi and
 * Upbit over websockets). There is no internet here, so this local server serves the order books
 * and tickers that a test or the start example puts in, per exchange and symbol, in each
 * exchange's JSON shape; a symbol it does not hold gets an error status.
 *
 * The app's fixed https/wss addresses stay as they are: the server is a TLS tunnel proxy on
 * 127.0.0.1 with its own CA, reached through the JVM's https.proxyHost/https.proxyPort and
 * javax.net.ssl.trustStore settings, which it sets while it runs and clears on close.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.ByteString;

public final class StandInExchange implements Closeable {
    public static final String BINANCE = "binance";
    public static final String OKEX = "okex";
    public static final String HUOBI = "huobi";
    public static final String BITFINEX = "bitfinex";
    public static final String UPBIT = "upbit";

    private static final String[] HOSTS = {
            "api.binance.com", "www.okex.com", "api.huobi.pro", "api.bitfinex.com", "api.upbit.com"};
    private static final String[] PROPERTIES = {"https.proxyHost", "https.proxyPort",
            "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"};

    /** One market of one exchange: its order book and its 24 hour ticker. */
    public static final class Market {
        /** Levels as {price, volume}, best first. */
        public final List<double[]> asks = new ArrayList<>();
        public final List<double[]> bids = new ArrayList<>();
        public double open;
        public double high;
        public double low;
        public double last;
        public double volume;

        public Market ask(double price, double volume) {
            asks.add(new double[]{price, volume});
            return this;
        }

        public Market bid(double price, double volume) {
            bids.add(new double[]{price, volume});
            return this;
        }

        public Market ticker(double open, double high, double low, double last, double volume) {
            this.open = open;
            this.high = high;
            this.low = low;
            this.last = last;
            this.volume = volume;
            return this;
        }
    }

    /** Kept here so that the quieter level holds: the server logs every request otherwise. */
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    private final Gson gson = new Gson();
    private final Map<String, Market> markets = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<UpbitSubscriber> upbitSubscribers = new CopyOnWriteArrayList<>();
    private final Map<String, String> savedProperties = new HashMap<>();
    private final MockWebServer server = new MockWebServer();
    private final File trustStore;

    private StandInExchange() throws Exception {
        HeldCertificate ca = new HeldCertificate.Builder().certificateAuthority(0).build();
        HeldCertificate.Builder leaf = new HeldCertificate.Builder().signedBy(ca);
        for (String host : HOSTS) {
            leaf.addSubjectAlternativeName(host);
        }
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(leaf.build(), ca.certificate()).build();

        String password = "standin";
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setCertificateEntry("standin-ca", ca.certificate());
        trustStore = File.createTempFile("standin-ca", ".p12");
        trustStore.deleteOnExit();
        try (OutputStream out = new FileOutputStream(trustStore)) {
            keyStore.store(out, password.toCharArray());
        }

        SERVER_LOG.setLevel(Level.WARNING);
        server.useHttps(serverCertificates.sslSocketFactory(), true);
        server.setProtocols(Arrays.asList(Protocol.HTTP_1_1));
        server.setDispatcher(new Router());
        server.start(InetAddress.getByName("127.0.0.1"), 0);

        for (String key : PROPERTIES) {
            savedProperties.put(key, System.getProperty(key));
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", password);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public static StandInExchange start() {
        try {
            return new StandInExchange();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in exchange did not start", e);
        }
    }

    /**
     * Holds a market under the exchange's own symbol form: Binance "OMGUSDT", Okex "omg_usdt",
     * Huobi "omgusdt" (its websocket "omgeth"), Bitfinex "OMGUSD", Upbit "KRW-OMG". An Upbit
     * market is also pushed at once to the websockets that asked for it.
     */
    public StandInExchange put(String exchange, String symbol, Market market) {
        markets.put(exchange + "/" + symbol, market);
        if (UPBIT.equals(exchange)) {
            for (UpbitSubscriber subscriber : upbitSubscribers) {
                subscriber.push(symbol);
            }
        }
        return this;
    }

    public void remove(String exchange, String symbol) {
        markets.remove(exchange + "/" + symbol);
    }

    /** Every request served, as "exchange symbol" (websocket requests too), oldest first. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    @Override
    public void close() throws IOException {
        for (Map.Entry<String, String> saved : savedProperties.entrySet()) {
            if (saved.getValue() == null) {
                System.clearProperty(saved.getKey());
            } else {
                System.setProperty(saved.getKey(), saved.getValue());
            }
        }
        server.shutdown();
        trustStore.delete();
    }

    private Market market(String exchange, String symbol) {
        requests.add(exchange + " " + symbol);
        return symbol == null ? null : markets.get(exchange + "/" + symbol);
    }

    private static String plain(double value) {
        return BigDecimal.valueOf(value).toPlainString();
    }

    private final class Router extends Dispatcher {
        @Override
        public MockResponse peek() {
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            if ("CONNECT".equals(request.getMethod())) {
                return new MockResponse();
            }
            String host = request.getHeader("Host");
            HttpUrl url = HttpUrl.get("https://" + host + request.getPath());
            List<String> path = url.pathSegments();
            String last = path.get(path.size() - 1);
            Object body = null;
            Market market;
            switch (host) {
                case "api.binance.com":
                    market = market(BINANCE, url.queryParameter("symbol"));
                    // Here and for the other exchanges every held level is served whatever depth
                    // the request asks for, where the exchanges trim the book to it.
                    if (market != null && url.encodedPath().equals("/api/v1/depth")) body = binanceDepth(market);
                    if (market != null && url.encodedPath().equals("/api/v1/ticker/24hr")) body = binanceTicker(market, url.queryParameter("symbol"));
                    break;
                case "www.okex.com":
                    market = market(OKEX, url.queryParameter("symbol"));
                    if (market != null && url.encodedPath().equals("/api/v1/depth.do")) body = okexDepth(market);
                    if (market != null && url.encodedPath().equals("/api/v1/ticker.do")) body = okexTicker(market);
                    break;
                case "api.huobi.pro":
                    if (url.encodedPath().equals("/ws")) {
                        return new MockResponse().withWebSocketUpgrade(new HuobiSocket());
                    }
                    market = market(HUOBI, url.queryParameter("symbol"));
                    if (market != null && url.encodedPath().equals("/market/detail/merged")) body = huobiMerged(market, url.queryParameter("symbol"));
                    break;
                case "api.bitfinex.com":
                    market = market(BITFINEX, last);
                    if (market != null && path.size() == 3 && path.get(1).equals("book")) body = bitfinexBook(market);
                    if (market != null && path.size() == 3 && path.get(1).equals("pubticker")) body = bitfinexTicker(market);
                    break;
                case "api.upbit.com":
                    if (url.encodedPath().equals("/websocket/v1")) {
                        return new MockResponse().withWebSocketUpgrade(new UpbitSubscriber());
                    }
                    break;
                default:
            }
            // All REST hosts answer an unheld symbol or unknown path with this one 400 body in
            // Huobi's form, where each exchange has its own error shape.
            if (body == null) {
                return new MockResponse().setResponseCode(400)
                        .setBody("{\"status\":\"error\",\"err-msg\":\"invalid symbol\"}");
            }
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body));
        }
    }

    private Map<String, Object> binanceDepth(Market market) {
        Map<String, Object> book = new HashMap<>();
        // The current time in ms, where Binance sends the book's own update id.
        book.put("lastUpdateId", System.currentTimeMillis());
        book.put("bids", levels(market.bids, true));
        book.put("asks", levels(market.asks, true));
        return book;
    }

    /**
     * Carries only these fields; Binance's 24 hour ticker also gives bid and ask prices, quote
     * volume, open and close times and a trade count.
     */
    private Map<String, Object> binanceTicker(Market market, String symbol) {
        Map<String, Object> ticker = new HashMap<>();
        ticker.put("symbol", symbol);
        ticker.put("openPrice", plain(market.open));
        ticker.put("highPrice", plain(market.high));
        ticker.put("lowPrice", plain(market.low));
        ticker.put("lastPrice", plain(market.last));
        ticker.put("volume", plain(market.volume));
        ticker.put("priceChange", plain(market.last - market.open));
        ticker.put("priceChangePercent", market.open == 0 ? "0" : BigDecimal.valueOf(market.last - market.open)
                .multiply(BigDecimal.valueOf(100)).divide(BigDecimal.valueOf(market.open), 3, RoundingMode.HALF_UP).toPlainString());
        return ticker;
    }

    /** Okex lists its asks from the highest price down, so the best ask comes last. */
    private Map<String, Object> okexDepth(Market market) {
        List<double[]> asks = new ArrayList<>(market.asks);
        Collections.reverse(asks);
        Map<String, Object> book = new HashMap<>();
        book.put("asks", levels(asks, false));
        book.put("bids", levels(market.bids, false));
        return book;
    }

    private Map<String, Object> okexTicker(Market market) {
        Map<String, Object> ticker = new HashMap<>();
        ticker.put("buy", market.bids.isEmpty() ? "0" : plain(market.bids.get(0)[0]));
        ticker.put("sell", market.asks.isEmpty() ? "0" : plain(market.asks.get(0)[0]));
        ticker.put("high", plain(market.high));
        ticker.put("low", plain(market.low));
        ticker.put("last", plain(market.last));
        ticker.put("vol", plain(market.volume));
        Map<String, Object> tick = new HashMap<>();
        tick.put("date", String.valueOf(System.currentTimeMillis() / 1000));
        tick.put("ticker", ticker);
        return tick;
    }

    private Map<String, Object> huobiMerged(Market market, String symbol) {
        Map<String, Object> tick = new HashMap<>();
        tick.put("id", System.currentTimeMillis());
        tick.put("open", market.open);
        tick.put("close", market.last);
        tick.put("high", market.high);
        tick.put("low", market.low);
        tick.put("amount", market.volume);
        // Huobi's vol is turnover in the quote currency summed over trades; here it is volume
        // times last price, e.g. 90000 at 0.501 gives 45090.
        tick.put("vol", market.volume * market.last);
        // Best levels go out as strings here, where Huobi's merged ticker sends numbers; a side
        // with no levels gives null.
        tick.put("ask", market.asks.isEmpty() ? null : levels(market.asks.subList(0, 1), true).get(0));
        tick.put("bid", market.bids.isEmpty() ? null : levels(market.bids.subList(0, 1), true).get(0));
        Map<String, Object> reply = new HashMap<>();
        reply.put("status", "ok");
        reply.put("ch", "market." + symbol + ".detail.merged");
        reply.put("ts", System.currentTimeMillis());
        reply.put("tick", tick);
        return reply;
    }

    private Map<String, Object> bitfinexBook(Market market) {
        Map<String, Object> book = new HashMap<>();
        book.put("bids", bitfinexLevels(market.bids));
        book.put("asks", bitfinexLevels(market.asks));
        return book;
    }

    private List<Map<String, String>> bitfinexLevels(List<double[]> levels) {
        List<Map<String, String>> out = new ArrayList<>();
        for (double[] level : levels) {
            Map<String, String> entry = new HashMap<>();
            entry.put("price", plain(level[0]));
            entry.put("amount", plain(level[1]));
            entry.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            out.add(entry);
        }
        return out;
    }

    private Map<String, Object> bitfinexTicker(Market market) {
        Map<String, Object> ticker = new HashMap<>();
        double bid = market.bids.isEmpty() ? 0 : market.bids.get(0)[0];
        double ask = market.asks.isEmpty() ? 0 : market.asks.get(0)[0];
        ticker.put("mid", plain((bid + ask) / 2));
        ticker.put("bid", plain(bid));
        ticker.put("ask", plain(ask));
        ticker.put("last_price", plain(market.last));
        ticker.put("low", plain(market.low));
        ticker.put("high", plain(market.high));
        ticker.put("volume", plain(market.volume));
        ticker.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        return ticker;
    }

    /** Levels as [price, volume] pairs: strings where the exchange quotes them, else numbers. */
    private static List<List<Object>> levels(List<double[]> levels, boolean asStrings) {
        List<List<Object>> out = new ArrayList<>();
        for (double[] level : levels) {
            out.add(asStrings ? Arrays.<Object>asList(plain(level[0]), plain(level[1]))
                    : Arrays.<Object>asList(level[0], level[1]));
        }
        return out;
    }

    private static ByteString gzip(String text) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
                out.write(text.getBytes("UTF-8"));
            }
            return ByteString.of(bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Huobi's websocket: answers each depth request {"req": "market.<symbol>.depth.step0", "id"}
     * with a gzip message carrying the id and the held book under "data". A symbol it does not
     * hold gets an error without the id. It pings once on open ({"ping": n}); a reply {"pong": n}
     * that echoes it is listed among the requests as "huobi pong".
     */
    private final class HuobiSocket extends WebSocketListener {
        private long ping;

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            // Pings only once, on open, where Huobi keeps pinging for the life of the connection.
            ping = System.currentTimeMillis();
            webSocket.send(gzip("{\"ping\":" + ping + "}"));
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject message = gson.fromJson(text, JsonObject.class);
            // A wrong or missing pong is just not recorded and the socket stays open, where Huobi
            // closes connections that leave its pings unanswered.
            if (message.has("pong") && message.get("pong").getAsLong() == ping) {
                requests.add(HUOBI + " pong");
            }
            if (!message.has("req")) {
                return;
            }
            String[] topic = message.get("req").getAsString().split("\\.");
            Market market = topic.length == 4 && topic[2].equals("depth") ? market(HUOBI, topic[1]) : null;
            Map<String, Object> reply = new HashMap<>();
            reply.put("ts", System.currentTimeMillis());
            if (market == null) {
                reply.put("status", "error");
                reply.put("err-msg", "invalid topic " + message.get("req").getAsString());
            } else {
                Map<String, Object> data = new HashMap<>();
                data.put("ts", System.currentTimeMillis());
                data.put("version", System.currentTimeMillis());
                data.put("bids", levels(market.bids, false));
                data.put("asks", levels(market.asks, false));
                reply.put("status", "ok");
                reply.put("id", message.get("id").getAsString());
                reply.put("rep", message.get("req").getAsString());
                reply.put("data", data);
            }
            webSocket.send(gzip(gson.toJson(reply)));
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, null);
        }
    }

    /**
     * Upbit's websocket: after the subscription [{"ticket"}, {"type": "orderbook", "codes"}] it
     * sends a binary orderbook message for each requested code it holds, and again whenever a
     * held code is put anew.
     */
    private final class UpbitSubscriber extends WebSocketListener {
        private final List<String> codes = new CopyOnWriteArrayList<>();
        private WebSocket socket;

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            socket = webSocket;
            for (JsonObject part : gson.fromJson(text, JsonObject[].class)) {
                if (part.has("codes")) {
                    for (JsonElement code : part.getAsJsonArray("codes")) {
                        codes.add(code.getAsString());
                    }
                }
            }
            upbitSubscribers.add(this);
            for (String code : codes) {
                push(code);
            }
        }

        void push(String code) {
            if (socket == null || !codes.contains(code)) {
                return;
            }
            Market market = market(UPBIT, code);
            if (market == null || market.asks.isEmpty() || market.bids.isEmpty()) {
                return;
            }
            // Sends only the best level, with totals equal to its sizes, where Upbit's orderbook
            // lists many levels and sums them all.
            Map<String, Object> unit = new HashMap<>();
            unit.put("ask_price", market.asks.get(0)[0]);
            unit.put("bid_price", market.bids.get(0)[0]);
            unit.put("ask_size", market.asks.get(0)[1]);
            unit.put("bid_size", market.bids.get(0)[1]);
            Map<String, Object> message = new HashMap<>();
            message.put("type", "orderbook");
            message.put("code", code);
            message.put("timestamp", System.currentTimeMillis());
            message.put("total_ask_size", market.asks.get(0)[1]);
            message.put("total_bid_size", market.bids.get(0)[1]);
            message.put("orderbook_units", Arrays.asList(unit));
            message.put("stream_type", "SNAPSHOT");
            socket.send(ByteString.encodeUtf8(gson.toJson(message)));
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            upbitSubscribers.remove(this);
            webSocket.close(code, null);
        }
    }
}
