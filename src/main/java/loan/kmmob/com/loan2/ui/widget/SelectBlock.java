/*
 * A single-choice row of blocks. frView rebuilds one equal-width block per label and starts with
 * none picked. A tap highlights that block through setDefault and then reports its index to the
 * SelectClick listener, if one is set. Calling setDefault directly preselects a block without
 * notifying anyone.
 */
package loan.kmmob.com.loan2.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import loan.kmmob.com.loan2.R;

/**
 * Row of blocks, one per label; the picked block is blue with white text.
 */
public class SelectBlock extends LinearLayout {

    public interface SelectClick {
        void onClick(int index);
    }

    SelectClick selectClick;

    public SelectBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void frView(String[] labels) {
        removeAllViews();
        for (int i = 0; i < labels.length; i++) {
            // The index is copied into a final local so that each listener keeps its own position
            // rather than sharing the loop variable.
            final int index = i;
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, 20, 0, 20);
            tv.setText(labels[i]);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setDefault(index);
                    if (selectClick != null) {
                        selectClick.onClick(index);
                    }
                }
            });
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            lp.setMargins(5, 5, 5, 5);
            addView(tv, lp);
        }
        // -1 matches no child, so every block is drawn unpicked.
        setDefault(-1);
    }

    /**
     * Marks block i and unmarks the others.
     */
    public void setDefault(int i) {
        // Each child is cast to TextView, which relies on frView adding nothing else. An index
        // outside 0 to childCount-1 leaves every block unpicked.
        for (int n = 0; n < getChildCount(); n++) {
            TextView tv = (TextView) getChildAt(n);
            if (n == i) {
                tv.setBackgroundColor(getResources().getColor(R.color.myblue));
                tv.setTextColor(Color.WHITE);
            } else {
                // Unpicked blocks get a light grey background with dark grey text.
                tv.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
                tv.setTextColor(getResources().getColor(R.color.mygray_dark));
            }
        }
    }

    public void setSelectClick(SelectClick selectClick) {
        this.selectClick = selectClick;
    }
}
