/*
 * Holds the latest best ask and bid for one coin from two order-book feeds; each update overwrites
 * one side's price and volume strings and counts how many updates that side has received.
 */
package job.good.coin.coinapplication.fragment.data;

public class CoinInfo {


    public int baseTargetCount;
    public int targetBaseCount;
    public String baseAskCoinPrice;
    public String baseBidCoinPrice;
    public String baseAskCoinVolume;
    public String baseBidCoinVolume;
    public String targetAskCoinPrice;
    public String targetBidCoinPrice;
    public String targetAskCoinVolume;
    public String targetBidCoinVolume;
    public String baseTargetPercent;
    public String targetBasePercent;
    public String coinName;

    public CoinInfo(String coinName){
        this.coinName = coinName;
    }

    public void update(HuobiRes.Tick tick){
        baseTargetCount++;
        // Reads only the first level of each side, taking index 0 as price and index 1 as volume;
        // an empty or null list throws after the counter has already been raised.
        baseAskCoinPrice = tick.asks.get(0).get(0).toString();
        baseBidCoinPrice = tick.bids.get(0).get(0).toString();
        baseAskCoinVolume = tick.asks.get(0).get(1).toString();
        baseBidCoinVolume = tick.bids.get(0).get(1).toString();
    }

    public void update(UpbitRes upbitRes){
        targetBaseCount++;
        // Double.toString gives the text, so 12345678.0 becomes "1.2345678E7".
        targetAskCoinPrice = upbitRes.orderbookUnits.get(0).askPrice.toString();
        targetBidCoinPrice = upbitRes.orderbookUnits.get(0).bidPrice.toString();
        targetAskCoinVolume = upbitRes.orderbookUnits.get(0).askSize.toString();
        targetBidCoinVolume = upbitRes.orderbookUnits.get(0).bidSize.toString();
    }
}
