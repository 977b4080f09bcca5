package job.good.coin.coinapplication.fragment;

import android.support.v7.app.AppCompatActivity;

/**
 * Adds no behavior; everything comes from AppCompatActivity.
 */
public class WebSocketActivity extends AppCompatActivity {
}
