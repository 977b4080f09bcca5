/*
 * Gson model of one order-book message, mapping each snake-case JSON key onto a camel-case field;
 * boxed types let an absent key stay null.
 */
package job.good.coin.coinapplication.fragment.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpbitRes {

    @SerializedName("code")
    @Expose
    public String code;
    @SerializedName("timestamp")
    @Expose
    public Long timestamp;
    @SerializedName("total_ask_size")
    @Expose
    public Double totalAskSize;
    @SerializedName("total_bid_size")
    @Expose
    public Double totalBidSize;
    @SerializedName("orderbook_units")
    @Expose
    public List<OrderbookUnit> orderbookUnits = null;
    @SerializedName("stream_type")
    @Expose
    public String streamType;
    @SerializedName("type")
    @Expose
    public String type;


    /**
     * One level of ask and bid price and size; a missing key leaves its field null, and CoinInfo's
     * toString call on it then throws.
     */
    public class OrderbookUnit {

        @SerializedName("ask_price")
        @Expose
        public Double askPrice;
        @SerializedName("bid_price")
        @Expose
        public Double bidPrice;
        @SerializedName("ask_size")
        @Expose
        public Double askSize;
        @SerializedName("bid_size")
        @Expose
        public Double bidSize;

    }
}
