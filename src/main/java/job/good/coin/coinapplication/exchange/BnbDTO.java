/*
 * Gson mapping classes for one exchange's ticker and order book responses, with each field bound
 * to its JSON key by @SerializedName. Ticker keeps prices and volumes as strings and keeps times,
 * ids and counts as boxed Longs. Orderbook keeps each side as a list of untyped rows.
 */
package job.good.coin.coinapplication.exchange;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BnbDTO {

    public static class Ticker {

        @SerializedName("symbol")
        @Expose
        public String symbol;
        @SerializedName("priceChange")
        @Expose
        public String priceChange;
        @SerializedName("priceChangePercent")
        @Expose
        public String priceChangePercent;
        @SerializedName("weightedAvgPrice")
        @Expose
        public String weightedAvgPrice;
        @SerializedName("prevClosePrice")
        @Expose
        public String prevClosePrice;
        @SerializedName("lastPrice")
        @Expose
        public String lastPrice;
        @SerializedName("lastQty")
        @Expose
        public String lastQty;
        @SerializedName("bidPrice")
        @Expose
        public String bidPrice;
        @SerializedName("askPrice")
        @Expose
        public String askPrice;
        @SerializedName("openPrice")
        @Expose
        public String openPrice;
        @SerializedName("highPrice")
        @Expose
        public String highPrice;
        @SerializedName("lowPrice")
        @Expose
        public String lowPrice;
        @SerializedName("volume")
        @Expose
        public String volume;
        @SerializedName("quoteVolume")
        @Expose
        public String quoteVolume;
        /**
         * Boxed Long rather than long, so a missing key leaves null instead of 0, and unboxing
         * that null throws NullPointerException.
         */
        @SerializedName("openTime")
        @Expose
        public Long openTime;
        @SerializedName("closeTime")
        @Expose
        public Long closeTime;
        @SerializedName("firstId")
        @Expose
        public Long firstId;
        @SerializedName("lastId")
        @Expose
        public Long lastId;
        @SerializedName("count")
        @Expose
        public Long count;

    }

    public static class Orderbook {

        @SerializedName("lastUpdateId")
        @Expose
        public Long lastUpdateId;
        @SerializedName("bids")
        @Expose
        public List<List<Object>> bids = null;
        @SerializedName("asks")
        @Expose
        public List<List<Object>> asks = null;

    }
}
