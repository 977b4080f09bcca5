/*
 * Streams order-book updates for the coins in coinTickFragment.coinArray from two exchange web
 * sockets into the shared coinInfos list. startTick opens both sockets. The Huobi socket gets a
 * request per coin on a timer, while the Upbit socket gets a single subscription message. Each
 * listener parses incoming frames with the shared Gson and updates every CoinInfo whose coinName
 * matches the frame's symbol. stopTick disposes the timer and closes both sockets, so startTick
 * must run first to set the fields it reads.
 */
package job.good.coin.coinapplication.fragment.presenter;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.google.gson.Gson;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import job.good.coin.coinapplication.fragment.CoinTickFragment;
import job.good.coin.coinapplication.fragment.GzipUtil;
import job.good.coin.coinapplication.fragment.data.CoinInfo;
import job.good.coin.coinapplication.fragment.data.HuobiRes;
import job.good.coin.coinapplication.fragment.data.UpbitRes;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class CoinPresenter {

    private Gson gson = new Gson();
    /**
     * Supplied by the constructor; both listeners update its entries in place and never add or
     * remove any.
     */
    ArrayList<CoinInfo> coinInfos = new ArrayList<>();
    // HUOBI
    private WebSocket huobiWebSocket;
    /**
     * Holds the 1500 ms polling subscription so stopTick can end it.
     */
    private Disposable tickerDisposable;
    private CoinTickFragment coinTickFragment;

    // UPBIT
    private WebSocket upbitWebSocket;

    /**
     * Normal-closure status code of the web socket protocol, used for every close here.
     */
    private static final int NORMAL_CLOSURE_STATUS = 1000;

    public CoinPresenter(ArrayList<CoinInfo> coinInfos, String[] coinsNames, CoinTickFragment coinTickFragment) {
        this.coinInfos = coinInfos;
        this.coinTickFragment = coinTickFragment;
    }

    public void startTick() {
        // 후오비
        setUpHuobi();
        // 업비트
        setUpUpbit();
    }

    public void stopTick() {
        // Polling ends before the sockets close, so no new Huobi request is sent after the close.
        tickerDisposable.dispose();
        huobiWebSocket.close(NORMAL_CLOSURE_STATUS, null);
        upbitWebSocket.close(NORMAL_CLOSURE_STATUS, null);
    }

    private void setUpHuobi() {
        Request request = new Request.Builder().url("wss://api.huobi.pro/ws").build();
        HuobiEchoWebSocketListener listener = new HuobiEchoWebSocketListener();
        OkHttpClient client = new OkHttpClient();
        huobiWebSocket = client.newWebSocket(request, listener);

        // Trigger shutdown of the dispatcher's executor
        client.dispatcher().executorService().shutdown();

        // Request the ETH-quoted order book of every coin every 1500 ms
        tickerDisposable = Flowable.interval(0,1500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> {
                    // With coinArray BTC, ETH, XRP, each tick sends two requests, for btceth and
                    // xrpeth, because ETH cannot be quoted in itself.
                    for (String coin: coinTickFragment.coinArray) {
                        if(coin.toLowerCase().equals("eth"))
                            continue;
                        // The id echoes the lowercase coin, e.g. btc, which the listener
                        // uppercases to find the matching CoinInfo.
                        huobiWebSocket.send("{\n" +
                                "  \"req\": \"market." + coin.toLowerCase() + "eth.depth.step0\",\n" +
                                "  \"id\": \"" + coin.toLowerCase() + "\"\n" +
                                "}");
                    }
                }, Throwable::printStackTrace);
    }

    private void setUpUpbit() {
        Request request = new Request.Builder().url("wss://api.upbit.com/websocket/v1").build();
        UpbitEchoWebSocketListener listener = new UpbitEchoWebSocketListener();
        OkHttpClient client = new OkHttpClient();
        upbitWebSocket = client.newWebSocket(request, listener);

        // Trigger shutdown of the dispatcher's executor
        client.dispatcher().executorService().shutdown();

        // 코인 시작 양식입니다.
        //  [{"ticket":"UNIQUE_TICKET"},{"type":"orderbook","codes":["KRW-BTC"]}]

        String codes = "";
        // Unlike the Huobi setup, ETH is not skipped here, so it is requested as KRW-ETH.
        for (String coin :
                coinTickFragment.coinArray) {
            codes += "\"KRW-" + coin.toUpperCase() + "\"";
            codes += ",";
        }
        // Removes the trailing comma, e.g. BTC and XRP give "KRW-BTC","KRW-XRP", and the last
        // comma is dropped. An empty coinArray leaves codes empty, and substring(0, -1) then
        // throws.
        String json = "[{\"ticket\":\"UNIQUE_TICKET\"}," +
                "{\"type\":\"orderbook\",\"codes\":[" + codes.substring(0, codes.length() - 1) + "]}]";

        // Sent once, right after the socket is created; OkHttp queues messages sent before the
        // connection opens.
        upbitWebSocket.send(json);
    }

    private final class HuobiEchoWebSocketListener extends WebSocketListener {

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            try {
                // Frames arrive as binary and are decompressed by GzipUtil into JSON text before
                // parsing.
                String json = GzipUtil.decompress(bytes.toByteArray());

                // The heartbeat {"ping": n} is answered with {"pong": n}. There is no return here,
                // so a ping message also goes through the HuobiRes parse below.
                if(json.contains("\"ping\"")) {
                    PingPong pingPong = gson.fromJson(json, PingPong.class);
                    // Gson omits null fields by default, so this serializes to the pong alone,
                    // e.g. {"ping":42} is answered with {"pong":42}.
                    PingPong pong = new PingPong(null, pingPong.ping);
                    String jsonSend = gson.toJson(pong);
                    webSocket.send(jsonSend);
                }

                HuobiRes huobiRes = gson.fromJson(json, HuobiRes.class);

                // Frames without an id, such as pings, answer no depth request and are dropped.
                if(huobiRes.id == null || huobiRes.id.length() == 0)
                    return;
                // The id btc becomes BTC and updates only the CoinInfo named BTC; when no name
                // matches, the frame changes nothing.
                for (CoinInfo coin : coinInfos) {
                    if(coin.coinName.equals(huobiRes.id.toUpperCase()))
                        coin.update(huobiRes.tick);
                }

            } catch (IOException e) {
                // A failed decompression is only logged, and that frame is skipped.
                e.printStackTrace();
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answers the server's close with a normal close to finish the closing handshake.
            webSocket.close(NORMAL_CLOSURE_STATUS, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        }

        /**
         * Maps the heartbeat JSON both ways; the reply built here sets only pong.
         */
        class PingPong {
            public Long ping;
            public Long pong;

            public PingPong(Long ping, Long pong) {
                this.ping = ping;
                this.pong = pong;
            }
        }
    }

    private final class UpbitEchoWebSocketListener extends WebSocketListener {

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            // Upbit frames are not compressed and are decoded with the device's default charset.
            String json = new String(bytes.toByteArray(), Charset.defaultCharset());

            UpbitRes upbitRes = gson.fromJson(json, UpbitRes.class);

            for (CoinInfo coin : coinInfos) {
                // Strips the market prefix, e.g. code KRW-XRP becomes XRP, which is compared with
                // each coinName.
                if(upbitRes.code.replace("KRW-", "").equals(coin.coinName))
                    coin.update(upbitRes);
            }
        }
        @Override
        public void onMessage(WebSocket webSocket, String text) {
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Same close handshake reply as the Huobi listener.
            webSocket.close(NORMAL_CLOSURE_STATUS, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        }
    }


}
