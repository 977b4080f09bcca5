/*
 * Gson mapping for one exchange's ticker and order book JSON. Tick wraps a date and a Ticker of
 * string quote values, and Orderbook holds untyped rows for each side.
 */
package job.good.coin.coinapplication.exchange;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OkexDTO {

    public static class Ticker {
        @SerializedName("buy")
        @Expose
        public String buy;
        @SerializedName("sell")
        @Expose
        public String sell;
        @SerializedName("high")
        @Expose
        public String high;
        @SerializedName("low")
        @Expose
        public String low;
        @SerializedName("last")
        @Expose
        public String last;
        @SerializedName("vol")
        @Expose
        public String vol;
    }

    public static class Tick {
        @Expose
        public String date;
        @SerializedName("ticker")
        @Expose
        public Ticker ticker;

    }

    public static class Orderbook {
        @SerializedName("bids")
        @Expose
        public List<List<Object>> bids = null;
        @SerializedName("asks")
        @Expose
        public List<List<Object>> asks = null;
    }
}
