/*
 * Fills a layout with one promo row, picked at random, and makes the layout visible. Tapping the
 * row opens that app's store page, and isAmazon, fixed at construction, chooses which store. When
 * the promo list loads empty, the layout is left as it was.
 */
package util;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import app.util.NetUtils;
import app.util.PromoItem;
import app.util.PromoListAdapter;

/**
 * The house ad: one app of the promo listing, picked at random, whose tap opens it in the app's
 * store (Amazon or Google Play).
 */
public class AdFallbackHelper
{
    private Activity activity;
    private boolean isAmazon;

    public AdFallbackHelper(Activity activity, boolean isAmazon)
    {
        this.activity = activity;
        this.isAmazon = isAmazon;
    }

    public void showFallbackAd(LinearLayout layout)
    {
        PromoListAdapter adapter = new PromoListAdapter(activity);
        adapter.loadItems();
        if (adapter.getCount() == 0)
        {
            Log.d("AdFallbackHelper", "showFallbackAd() no promo item");
            return;
        }
        // Math.random() stays below 1, so the index runs from 0 to count - 1; with 3 items, 0.99
        // gives 2.97, which truncates to 2.
        int position = (int) (Math.random() * adapter.getCount());
        // Declared final so the click listener can still read it when the row is tapped.
        final PromoItem item = adapter.getItem(position);
        View view = adapter.getView(position, null, layout);
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isAmazon)
                {
                    NetUtils.openInAmazonAppStore(activity, item.packageName);
                } else
                {
                    NetUtils.openInMarket(activity, item.packageName);
                }
            }
        });
        layout.addView(view);
        layout.setVisibility(View.VISIBLE);
    }
}
