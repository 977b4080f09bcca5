/*
 * Custom card view that shows an uppercased title above a value, both in a bundled font. Every
 * constructor ends in setUpUi, which inflates the card and binds its two text views. The text
 * constructor fills them once, and setContent later rewrites them and picks the style from words
 * in the title. getContent returns the stored value with labels and line breaks removed.
 */
package job.good.coin.coinapplication.exchange;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import job.good.coin.coinapplication.R;

public class CoinWidget extends FrameLayout {

    View view;
    private TextView titleTextView;
    private TextView contentTextView;

    private String title;
    private String content;

    /**
     * Runs this(context) first, so the card is inflated before the null check. Title must be
     * non-null, because setUpViews uppercases it.
     */
    public CoinWidget(Context context, String title, String content) {
        this(context);
        if (context == null) {
            return;
        }

        this.title = title;
        this.content = content;

        setUpViews(context);
    }

    public CoinWidget(@NonNull Context context) {
        this(context, null);
    }

    public CoinWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoinWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpUi(context);
    }

    private void setUpUi(Context context) {
        // attachToRoot is false here and addView below attaches the card, leaving it as this
        // FrameLayout's child.
        view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_coin, this, false);

        this.titleTextView = view.findViewById(R.id.titleTextView);
        this.contentTextView = view.findViewById(R.id.contentTextView);

        titleTextView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/hanna.ttf"));
        contentTextView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/hanna.ttf"));

        addView(view);
    }

    private void setUpViews(Context context) {
        titleTextView.setText(title.toUpperCase());
        contentTextView.setText(content);
    }

    public void setContent(String title, String content){
        this.content = content;
        this.title = title;

        if(titleTextView != null){
            titleTextView.setText(title.toUpperCase());
        }

        if(contentTextView != null){
            String result = content;
            // The checks use the raw, case-sensitive title. Title "change percent" with content
            // "1.5" shows "1.5%", but content containing "not" gets no percent sign.
            if(title.contains("percent") && !content.contains("not")){
                result += "%";
            }
            contentTextView.setText(result);
        }

        // Both branches set the color and the typeface, so a widget switched away from a price
        // title loses the red bold style.
        if(title.contains("price")){
            contentTextView.setTextColor(getContext().getResources().getColor(R.color.red));
            contentTextView.setTypeface(Typeface.DEFAULT_BOLD);
        }else{
            contentTextView.setTextColor(getContext().getResources().getColor(R.color.black));
            contentTextView.setTypeface(Typeface.DEFAULT);
        }
    }

    public String getContent(){
        // Works on the stored content, not the shown text, so no percent sign appears. For
        // example, "price: 100" plus a newline plus "volume: 5" returns " 100/ 5".
        String result = content.replace(":", "");
        result = result.replace("price", "");
        result = result.replace("volume", "/");
        result = result.replace("\n", "");
        result = result.replace("\r", "");
        return result;
    }
}
