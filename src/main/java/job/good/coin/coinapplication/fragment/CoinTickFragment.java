/*
 * Shows one tick widget per coin in coinArray and refreshes them every second while the screen is
 * resumed. onCreateView pairs each widget with a CoinInfo of the same name and hands those
 * CoinInfo objects to a CoinPresenter. onResume starts the presenter and a timer that pushes each
 * CoinInfo into its widget, with the ETH entry as the reference. onPause stops both.
 */
package job.good.coin.coinapplication.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import job.good.coin.coinapplication.R;
import job.good.coin.coinapplication.fragment.data.CoinInfo;
import job.good.coin.coinapplication.fragment.presenter.CoinPresenter;

public class CoinTickFragment extends Fragment {

    /**
     * Array order sets the widget order on screen. "ETH" must stay in it, because krwEthCoinInfo
     * is assigned only for that name.
     */
    public static String[] coinArray = {"ETH", "OMG", "LSK", "POLY", "QTUM"};

    public static CoinTickFragment coinTickFragment;
    ArrayList<CoinInfo> coinInfos = new ArrayList<>();
    List<CoinWidget> coinWidgetList = new ArrayList<>();

    private boolean isInquiry= true;
    private TextView errorTextView;
    private TextView tickCountTextView;
    private int tickCount = 0;

    private CoinPresenter presenter;
    private Disposable tickDisposable;
    private CoinInfo krwEthCoinInfo;

    /**
     * Returns the stored static instance when one is set, and otherwise creates a new fragment on
     * each call.
     */
    public static CoinTickFragment newInstance() {
        if(coinTickFragment != null){
            return coinTickFragment;
        }else {
            return new CoinTickFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coin_tick, container, false);

        tickCountTextView = view.findViewById(R.id.tickCountTextView);
        errorTextView = view.findViewById(R.id.errorTextView);
        LinearLayout coinWidgetLayout = view.findViewById(R.id.coinWidgetLayout);
        // Cleared because the fragment can create its view again, and the old widgets and infos
        // would otherwise be duplicated.
        coinWidgetList.clear();
        coinInfos.clear();

        for(String coinName : coinArray){
            CoinWidget coinWidget = new CoinWidget(getContext());
            coinWidget.setCoinName(coinName);
            coinWidgetLayout.addView(coinWidget);
            coinWidgetList.add(coinWidget);

            CoinInfo coinInfo = new CoinInfo(coinName);
            if(coinInfo.coinName.equals("ETH")){
                krwEthCoinInfo = coinInfo;
            }
            coinInfos.add(coinInfo);
        }

        presenter = new CoinPresenter(coinInfos ,coinArray, this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        presenter.startTick();
        // Emits at once, then every 1000 ms. The timer runs on the io scheduler, and observeOn
        // moves each refresh to the main thread, where views may be touched.
        tickDisposable = Flowable.interval(0, 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {

                    // Matching is by name, so five coins cost 25 comparisons per tick, and a
                    // CoinInfo with no widget of its name is skipped.
                    for(CoinInfo c : coinInfos){
                            for(CoinWidget coinWidget: coinWidgetList){
                                if(coinWidget.coinName.equals(c.coinName)){
                                    coinWidget.update(c, krwEthCoinInfo);
                                }
                            }
                    }
                    tickCountTextView.setText(String.valueOf(tickCount++));
                }, throwable -> {
                    // An error ends this stream, so refreshes stop until the next onResume
                    // subscribes again.
                    errorTextView.setText("error2 : " + String.valueOf(throwable.getMessage()));
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        tickDisposable.dispose();
        presenter.stopTick();
    }
}
