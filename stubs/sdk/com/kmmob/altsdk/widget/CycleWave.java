// Stand-in for the maker's SDK com.kmmob.altsdk: round credit view with a main line and a tip line.
package com.kmmob.altsdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CycleWave extends LinearLayout {

    TextView mainText;
    TextView tipText;

    public CycleWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.rgb(0x1E, 0x6F, 0xD9));
        setBackground(circle);

        mainText = new TextView(context);
        mainText.setTextColor(Color.WHITE);
        mainText.setTextSize(26);
        mainText.setGravity(Gravity.CENTER);
        addView(mainText);

        tipText = new TextView(context);
        tipText.setTextColor(Color.WHITE);
        tipText.setTextSize(14);
        tipText.setGravity(Gravity.CENTER);
        addView(tipText);
    }

    public void setmainText(String text) {
        mainText.setText(text);
    }

    public void settipText(String text) {
        tipText.setText(text);
    }
}
