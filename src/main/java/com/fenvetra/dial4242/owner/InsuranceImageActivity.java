/*
 * Shows an insurance policy image full screen, loading it from the URL in
 * GloblesInsurance.policy_image; tapping the session_expired_ll area closes the screen.
 */
package com.fenvetra.dial4242.owner;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvetra.dial4242.owner.model.GloblesInsurance;
import com.squareup.picasso.Picasso;

public class InsuranceImageActivity extends Activity {

    private LinearLayout session_expired_ll;

    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_image);

        session_expired_ll = (LinearLayout)findViewById(R.id.session_expired_ll);
        imageView = (ImageView)findViewById(R.id.imageview);

        // Picasso loads the image off the main thread, shows ic_loading while it waits and
        // no_policy_image if the load fails; fit() scales the image to the ImageView's measured
        // size.
        Picasso.with(InsuranceImageActivity.this)
                .load(GloblesInsurance.policy_image)
                .error(R.drawable.no_policy_image)
                .placeholder(R.drawable.ic_loading)   // optional
                .fit()                        // optional
                .into(imageView);

        session_expired_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InsuranceImageActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Default back handling, which finishes the activity.
        super.onBackPressed();
    }
}
