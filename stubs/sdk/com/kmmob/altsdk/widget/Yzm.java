// Stand-in for the maker's SDK com.kmmob.altsdk: get-SMS-code button with a 60 s count down.
package com.kmmob.altsdk.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class Yzm extends Button {

    public interface MyYzmClick {
        /** True when a code was asked for; then the button counts down. */
        boolean click();
    }

    MyYzmClick myYzmClick;
    CountDownTimer timer;
    CharSequence label;

    public Yzm(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (TextUtils.isEmpty(getText())) {
            setText("获取验证码");
        }
        label = getText();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myYzmClick != null && myYzmClick.click()) {
                    start();
                }
            }
        });
    }

    void start() {
        setEnabled(false);
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long left) {
                setText((left + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                setStop();
            }
        }.start();
    }

    public void setStop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        setEnabled(true);
        setText(label);
    }

    public void setMyYzmClick(MyYzmClick myYzmClick) {
        this.myYzmClick = myYzmClick;
    }
}
