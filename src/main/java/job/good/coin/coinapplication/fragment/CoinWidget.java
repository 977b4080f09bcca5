/*
 * Row view that compares one coin's base-market price with its target-market price converted
 * through the ETH pair, and shows the percent gap in each direction. update reads string quotes
 * from a CoinInfo and from the ETH CoinInfo and converts them with BigDecimal. It then writes
 * prices, volumes and both percents to the inflated views and counts how often each percent beats
 * PROFIT_PERCENT. The counts live in the widget and keep growing across calls.
 */
package job.good.coin.coinapplication.fragment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

import job.good.coin.coinapplication.R;
import job.good.coin.coinapplication.fragment.data.CoinInfo;

import org.jsoup.helper.StringUtil;

public class CoinWidget extends FrameLayout {

    /**
     * Percents always carry three decimals and move in steps of 0.1, so 0.59 is never hit exactly,
     * and "above" in effect means at least 0.6.
     */
    public static double PROFIT_PERCENT = 0.59;
    TextView baseAskTextView;
    TextView baseBidTextView;
    TextView targetAskTextView;
    TextView targetBidTextView;

    TextView baseTargetPercentTextView;
    TextView targetBasePercentTextView;

    TextView baseTargetCountTextView;
    TextView targetBaseCountTextView;
    TextView coinTextView;

    public String coinName;

    /**
     * Counts update calls in which the matching percent exceeded PROFIT_PERCENT, so a gap that
     * lasts ten calls adds ten.
     */
    int baseTargetCount=0;
    int targetBaseCount=0;

    public CoinWidget(@NonNull Context context) {
        this(context, null);
    }

    public CoinWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoinWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpViews(context);
    }

    private void setUpViews(Context context) {
        // attachToRoot is true here, so the layout is added to this FrameLayout and bindView finds
        // the views under it.
        bindView(((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.widget_coin_tick, this, true));
    }

    private void bindView(View view){
        coinTextView = view.findViewById(R.id.coinTextView);
        baseAskTextView = view.findViewById(R.id.baseAskTextView);
        baseBidTextView = view.findViewById(R.id.baseBidTextView);
        targetAskTextView = view.findViewById(R.id.targetAskTextView);
        targetBidTextView = view.findViewById(R.id.targetBidTextView);

        baseTargetPercentTextView = view.findViewById(R.id.baseTargetPercentTextView);
        targetBasePercentTextView = view.findViewById(R.id.targetBasePercentTextView);

        baseTargetCountTextView = view.findViewById(R.id.baseTargetCountTextView);
        targetBaseCountTextView = view.findViewById(R.id.targetBaseCountTextView);
    }

    public void setCoinName(String coinName){
        this.coinName = coinName;
    }

    public void update(CoinInfo coinInfo, CoinInfo krwEthCoinInfo) {

        // The label shows this widget's own coinName, which setCoinName must have set. The
        // CoinInfo name only decides whether the label is written.
        if(!StringUtil.isBlank(coinInfo.coinName)){
            coinTextView.setText(coinName);
        }

        // StringUtil.isBlank is true for null, empty or whitespace-only text. If any needed quote
        // is blank, every other view keeps its previous text.
        if(!StringUtil.isBlank(coinInfo.targetAskCoinPrice) && !StringUtil.isBlank(coinInfo.targetAskCoinVolume)){
            if(!StringUtil.isBlank(coinInfo.targetBidCoinPrice) && !StringUtil.isBlank(coinInfo.targetBidCoinVolume)){
                if(!StringUtil.isBlank(krwEthCoinInfo.targetAskCoinPrice) && !StringUtil.isBlank(krwEthCoinInfo.targetBidCoinPrice)) {
                    if(!StringUtil.isBlank(coinInfo.targetAskCoinVolume) && !StringUtil.isBlank(coinInfo.targetBidCoinVolume)) {
                        if (!StringUtil.isBlank(coinInfo.baseAskCoinPrice) && !StringUtil.isBlank(coinInfo.baseAskCoinVolume)) {
                            if (!StringUtil.isBlank(coinInfo.baseBidCoinPrice) && !StringUtil.isBlank(coinInfo.baseBidCoinVolume)) {

                                String targetAskCoinPrice = coinInfo.targetAskCoinPrice;
                                String targetAskCoinVolume = coinInfo.targetAskCoinVolume;

                                String targetBidCoinPrice = coinInfo.targetBidCoinPrice;
                                String targetBidCoinVolume = coinInfo.targetBidCoinVolume;

                                String krwTargetAskCoinPrice = krwEthCoinInfo.targetAskCoinPrice;
                                String krwTargetBidCoinPrice = krwEthCoinInfo.targetBidCoinPrice;

                                // target prices expressed relative to the ETH pair
                                BigDecimal targetDollarAskPriceBigDecimal = new BigDecimal(targetAskCoinPrice).divide(new BigDecimal(krwTargetAskCoinPrice), 8, BigDecimal.ROUND_DOWN);
                                // Volume is truncated to two decimals, so 12.349 shows as 12.34.
                                BigDecimal targetAskCoinVolumeBigDecimal = new BigDecimal(targetAskCoinVolume).setScale(2, RoundingMode.DOWN);

                                // Each target price is divided by the ETH pair's price on the same
                                // side and cut, not rounded, to 8 decimals, so 1000 over 50000
                                // gives 0.02000000. A zero ETH price throws ArithmeticException,
                                // and a non-numeric string throws NumberFormatException.
                                BigDecimal targetDollarBidPriceBigDecimal = new BigDecimal(targetBidCoinPrice).divide(new BigDecimal(krwTargetBidCoinPrice), 8, BigDecimal.ROUND_DOWN);
                                BigDecimal targetBidCoinVolumeBigDecimal = new BigDecimal(targetBidCoinVolume).setScale(2, RoundingMode.DOWN);

                                // For ETH the method stops here, so that row shows only its name.
                                if(coinName.toLowerCase().equals("eth")){
                                    return;
                                }

                                String baseAskPrice = coinInfo.baseAskCoinPrice;
                                String baseAskVolume = coinInfo.baseAskCoinVolume;
                                String baseBidPrice = coinInfo.baseBidCoinPrice;
                                String baseBidVolume = coinInfo.baseBidCoinVolume;

                                // stripTrailingZeros shortens the display text, so 0.03150000
                                // prints as 0.0315, and toPlainString keeps 100 as 100.
                                BigDecimal baseAskPriceBigDecimal = new BigDecimal(baseAskPrice).stripTrailingZeros();
                                BigDecimal baseAskVolumeBigDecimal = new BigDecimal(baseAskVolume).stripTrailingZeros();

                                BigDecimal baseBidPriceBigDecimal = new BigDecimal(baseBidPrice).stripTrailingZeros();
                                BigDecimal baseBidVolumeBigDecimal = new BigDecimal(baseBidVolume).stripTrailingZeros();

                                // Gap from buying at the base ask to selling at the converted
                                // target bid: (targetBid - baseAsk) / baseAsk, rounded half-up to
                                // 3 decimals, times 100. For example, 0.02000000 against a base
                                // ask of 0.0199 gives 0.0050251, which rounds to 0.005 and shows
                                // as 0.500, so it is not counted. A zero base ask throws
                                // ArithmeticException.
                                BigDecimal baseTargetPercentBigDecimal = ((targetDollarBidPriceBigDecimal.subtract(baseAskPriceBigDecimal).divide(baseAskPriceBigDecimal, 3, BigDecimal.ROUND_HALF_UP)).multiply(new BigDecimal(100)));
                                // The reverse direction, measured against the converted target
                                // ask. A base bid of 0.0205 against 0.02000000 gives 0.025, which
                                // shows as 2.500 and is counted.
                                BigDecimal targetBasePercentBigDecimal = ((baseBidPriceBigDecimal.subtract(targetDollarAskPriceBigDecimal).divide(targetDollarAskPriceBigDecimal, 3, BigDecimal.ROUND_HALF_UP)).multiply(new BigDecimal(100)));

                                baseAskTextView.setText(baseAskPriceBigDecimal.toPlainString() + "\n" + baseAskVolumeBigDecimal.toPlainString());
                                baseBidTextView.setText(baseBidPriceBigDecimal.toPlainString() + "\n" + baseBidVolumeBigDecimal.toPlainString());

                                // Target values use toString at their fixed scale, so 0.02000000
                                // keeps its zeros, and a price below 0.000001, such as 0.00000012,
                                // prints as 1.2E-7.
                                targetAskTextView.setText(targetDollarAskPriceBigDecimal.toString() + "\n" + targetAskCoinVolumeBigDecimal.toString());
                                targetBidTextView.setText(targetDollarBidPriceBigDecimal.toString() + "\n" + targetBidCoinVolumeBigDecimal.toString());

                                baseTargetPercentTextView.setText(baseTargetPercentBigDecimal.toString());
                                targetBasePercentTextView.setText(targetBasePercentBigDecimal.toString());

                                // compareTo == 1 means strictly greater, and each call in which
                                // this holds adds one.
                                if(baseTargetPercentBigDecimal.compareTo(new BigDecimal(PROFIT_PERCENT)) == 1){
                                    baseTargetCount ++;
                                }
                                if(targetBasePercentBigDecimal.compareTo(new BigDecimal(PROFIT_PERCENT)) == 1){
                                    targetBaseCount ++;
                                }

                                // Both counts are rewritten on every call that gets this far, even
                                // when neither changed.
                                baseTargetCountTextView.setText(String.valueOf(baseTargetCount));
                                targetBaseCountTextView.setText(String.valueOf(targetBaseCount));
                            }
                        }
                    }
                }
            }
        }
    }
}
