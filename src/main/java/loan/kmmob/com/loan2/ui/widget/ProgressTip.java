/*
 * A status strip of verification steps. Each call to frView rebuilds the row from scratch with one
 * equally wide, centred label per step. A passed step gets a tick and myblue text; any other step
 * gets mygray text.
 */
package loan.kmmob.com.loan2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import loan.kmmob.com.loan2.R;

/**
 * Row of the verification steps, one label per step; passed steps are ticked and blue.
 */
public class ProgressTip extends LinearLayout {

    public ProgressTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Each entry is {label, "1" passed or "0" not passed}.
     */
    public void frView(List<String[]> steps) {
        // Clearing first lets frView be called again with new states without labels piling up.
        removeAllViews();
        for (String[] step : steps) {
            // Only the exact string "1" counts as passed; "0", any other text or a null state all
            // show as not passed.
            boolean passed = "1".equals(step[1]);
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, 10, 0, 10);
            tv.setText(passed ? "✓ " + step[0] : step[0]);
            tv.setTextColor(getResources().getColor(passed ? R.color.myblue : R.color.mygray));
            addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
