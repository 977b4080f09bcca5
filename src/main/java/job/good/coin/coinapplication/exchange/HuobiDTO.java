/*
 * Gson mapping for one exchange's ticker response: Ticker carries status fields and a nested Tick
 * with the quote values, and @SerializedName binds each field to its JSON key.
 */
package job.good.coin.coinapplication.exchange;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HuobiDTO {

    public static class Ticker {

        @SerializedName("status")
        @Expose
        public String status;
        @SerializedName("ch")
        @Expose
        public String ch;
        @SerializedName("ts")
        @Expose
        public Long ts;
        @SerializedName("tick")
        @Expose
        public Tick tick;

        public class Tick {

            @SerializedName("id")
            @Expose
            public Long id;
            /**
             * Numbers are boxed Double and Long, so an absent key leaves null rather than zero.
             */
            @SerializedName("low")
            @Expose
            public Double low;
            @SerializedName("high")
            @Expose
            public Double high;
            @SerializedName("open")
            @Expose
            public Double open;
            @SerializedName("close")
            @Expose
            public Double close;
            @SerializedName("count")
            @Expose
            public Long count;
            /**
             * Kept as a list of strings, since Gson reads JSON number elements as their text.
             * Parse each element before doing arithmetic.
             */
            @SerializedName("ask")
            @Expose
            public List<String> ask = null;
            @SerializedName("amount")
            @Expose
            public Double amount;
            @SerializedName("vol")
            @Expose
            public Double vol;
            @SerializedName("bid")
            @Expose
            public List<String> bid = null;
            @SerializedName("version")
            @Expose
            public Long version;

        }
    }
}
