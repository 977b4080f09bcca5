/*
 * Callback contract of three no-argument methods that an implementing host must provide.
 */
package job.good.coin.coinapplication.exchange;

public interface OnBackPressListener{
    void onFinish();
    void onReviewClick();
    void onAdShow();
}
