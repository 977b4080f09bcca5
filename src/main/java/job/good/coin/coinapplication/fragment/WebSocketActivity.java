package job.good.coin.coinapplication.fragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the coin tick screen (CoinTickFragment) as its whole content.
 */
public class WebSocketActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, CoinTickFragment.newInstance()).commit();
    }
}
