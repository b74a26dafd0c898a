/*
 * A stepper built in code: a minus button, a centred count and a plus button in one row. Nothing
 * is shown until setUpDown sets the limits and puts the count at up. After that each tap moves the
 * count by down through change, which updates the label and then tells the listener.
 */
package loan.kmmob.com.loan2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Amount picker: minus and plus move the amount in steps of down, between down and up.
 */
public class EduView extends LinearLayout {

    public interface OnChangeCount {
        void onChange(int count);
    }

    int up;
    int down;
    int count;
    TextView tvCount;
    OnChangeCount onChangeCount;

    public EduView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button btMinus = new Button(context);
        btMinus.setText("-");
        tvCount = new TextView(context);
        tvCount.setGravity(Gravity.CENTER);
        tvCount.setTextSize(20);
        Button btPlus = new Button(context);
        btPlus.setText("+");
        addView(btMinus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 lets the count take all the space left between the two buttons.
        addView(tvCount, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(btPlus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        btMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Minus is refused when the result would fall below down, so down is the floor.
                // With up 5000 and down 500, a count of 1000 goes to 500, but 500 stays.
                if (count - down >= down) {
                    change(count - down);
                }
            }
        });
        btPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plus stops at up. With up 5000 and down 500, 4500 goes to 5000, and 5000 stays.
                if (count + down <= up) {
                    change(count + down);
                }
            }
        });
    }

    /**
     * The amount starts at up.
     */
    public void setUpDown(int up, int down) {
        this.up = up;
        this.down = down;
        // Because the count starts at up, plus has no effect until minus has been tapped.
        count = up;
        tvCount.setText("" + count);
    }

    /**
     * Every tap goes through here, so the label and the listener always match count. setUpDown
     * skips this method and does not notify the listener.
     */
    void change(int n) {
        count = n;
        tvCount.setText("" + count);
        if (onChangeCount != null) {
            onChangeCount.onChange(count);
        }
    }

    public int getCount() {
        return count;
    }

    public void setOnChangeCount(OnChangeCount onChangeCount) {
        this.onChangeCount = onChangeCount;
    }
}
