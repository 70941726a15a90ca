// Stand-in for the StateProgressBar library, which can't be had here. It is a row of the step
// descriptions it is given; no bar is drawn. The app never sets a current step, so none is marked.
package com.kofigyan.stateprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StateProgressBar extends LinearLayout {

    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStateDescriptionData(String[] descriptions) {
        removeAllViews();
        for (String description : descriptions) {
            TextView step = new TextView(getContext());
            step.setText(description);
            step.setGravity(Gravity.CENTER);
            addView(step, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
