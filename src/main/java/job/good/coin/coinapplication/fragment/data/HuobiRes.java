/*
 * Gson model of a message whose JSON "data" object becomes tick, holding bid and ask levels as
 * lists of numbers.
 */
package job.good.coin.coinapplication.fragment.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HuobiRes {

    @SerializedName("id")
    @Expose
    public String id;

    @Expose
    @SerializedName("ts")
    public Long ts;


    @SerializedName("data")
    @Expose
    public Tick tick;

    public class Tick{
        @SerializedName("ts")
        @Expose
        public Long ts;
        @SerializedName("version")
        @Expose
        public Long version;
        @SerializedName("bids")
        @Expose
        public List<List<Double>> bids = null;
        @SerializedName("asks")
        @Expose
        public List<List<Double>> asks = null;
    }
}
