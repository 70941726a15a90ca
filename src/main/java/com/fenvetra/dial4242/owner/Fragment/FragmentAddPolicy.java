/*
 * Shows a single add-policy button that opens the policy form in insert mode. On tap it checks
 * connectivity, then clears the policy values kept in GloblesInsurance static fields and sets the
 * flag to "insert" before swapping in FragmentAddUpdatePolicy in the map container.
 */
package com.fenvetra.dial4242.owner.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.fenvetra.dial4242.owner.CommonMethods;
import com.fenvetra.dial4242.owner.Constants;
import com.fenvetra.dial4242.owner.R;
import com.fenvetra.dial4242.owner.model.GloblesInsurance;

public class FragmentAddPolicy extends Fragment {
    Button addPolicy;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.insurance_add_policy, container, false);
        attachUi(rootView);
        // Back returns to the map, as from the other drawer screens.
        Constants.CurrentFragment = "1";
        return rootView;
    }

    private void attachUi(View rootView) {
        addPolicy = (Button) rootView.findViewById(R.id.add_policy);
        addPolicy.setOnClickListener(clk);
    }

    private View.OnClickListener clk = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (CommonMethods.isInternetAvailable(getActivity())) {
                // These statics outlive any one screen, so each is reset here to keep values from
                // an earlier policy out of this new insert.
                GloblesInsurance.insuranceFlag = "insert";
                GloblesInsurance.policy_no = "";
                GloblesInsurance.firstname = "";
                GloblesInsurance.lastname = "";
                GloblesInsurance.relation = "";
                GloblesInsurance.start_date = "";
                GloblesInsurance.end_date = "";
                GloblesInsurance.policycompanyname = "";
                GloblesInsurance.policy_image = "";
                FragmentAddUpdatePolicy fragmentAddUpdatePolicy = new FragmentAddUpdatePolicy();
                FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
                mFragmentTransaction.replace(R.id.mapFrameLayout, fragmentAddUpdatePolicy);
                // The transaction uses replace without addToBackStack, swapping the map
                // container's content for the form.
                mFragmentTransaction.commit();
            } else {
                // When offline, nothing is cleared and the screen stays as it is; only this toast
                // is shown.
                Toast.makeText(getContext(), getResources().getString(R.string.str_check_internet), Toast.LENGTH_SHORT).show();
            }
        }
    };
}
