/*
 * Gson mapping classes for one exchange's ticker and order book JSON, with @SerializedName tying
 * each field to its JSON key. Ticker holds flat quote fields, and Orderbook holds bid and ask
 * lists whose entries map to the Bid and Ask classes.
 */
package job.good.coin.coinapplication.exchange;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BitFinexDTO {

    /**
     * All values, prices included, stay as strings, so callers must parse them before doing
     * arithmetic.
     */
    public static class Ticker {

        @SerializedName("mid")
        @Expose
        public String mid;
        @SerializedName("bid")
        @Expose
        public String bid;
        @SerializedName("ask")
        @Expose
        public String ask;
        @SerializedName("last_price")
        @Expose
        public String lastPrice;
        @SerializedName("low")
        @Expose
        public String low;
        @SerializedName("high")
        @Expose
        public String high;
        @SerializedName("volume")
        @Expose
        public String volume;
        @SerializedName("timestamp")
        @Expose
        public String timestamp;

    }

    public static class Orderbook {
        @SerializedName("bids")
        @Expose
        public List<Bid> bids = null;
        @SerializedName("asks")
        @Expose
        public List<Ask> asks = null;
    }

    public class Ask {

        @SerializedName("price")
        @Expose
        public String price;
        @SerializedName("amount")
        @Expose
        public String amount;
        @SerializedName("timestamp")
        @Expose
        public String timestamp;

    }

    public class Bid {

        @SerializedName("price")
        @Expose
        public String price;
        @SerializedName("amount")
        @Expose
        public String amount;
        @SerializedName("timestamp")
        @Expose
        public String timestamp;

    }
}
