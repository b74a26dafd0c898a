// Stand-in for the maker's SDK com.kmmob.altsdk: tab bar whose child TextViews are the tabs.
package com.kmmob.altsdk.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomBar extends LinearLayout {

    public interface BottomBarClick {
        void click(int position, String mark);
    }

    BottomBarClick bottomBarClick;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Selected tab blue, others grey.
        ColorStateList colors = new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{Color.rgb(0x1E, 0x6F, 0xD9), Color.GRAY});
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(colors);
            }
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelect(indexOfChild(v));
                }
            });
        }
    }

    /** Marks tab i selected and reports it with its text. */
    public void setSelect(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        View tab = getChildAt(position);
        String text = tab instanceof TextView ? ((TextView) tab).getText().toString() : null;
        if (bottomBarClick != null) {
            bottomBarClick.click(position, text);
        }
    }

    public void removeChild(int position) {
        removeViewAt(position);
    }

    public void setBottomtext(int position, String text) {
        ((TextView) getChildAt(position)).setText(text);
    }

    public void setBottomBarClick(BottomBarClick bottomBarClick) {
        this.bottomBarClick = bottomBarClick;
    }
}
