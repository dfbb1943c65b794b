/*
 * Hosts an InstitutionDescriptionFragment in the activity's content area, for the place id given
 * in extra_institution_id.
 */
package kg.mobileapps.baraktar.ui.details;

import android.os.Bundle;

import kg.mobileapps.baraktar.ui.SpicedActivity;

/**
 * Shows the description of the place given as extra_institution_id.
 */
public class InstitutionDetailsActivity extends SpicedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on a fresh start, because on restore the saved one is
        // re-created. A missing extra gives id 0.
        if (savedInstanceState == null) {
            long institutionId = getIntent().getLongExtra("extra_institution_id", 0L);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, InstitutionDescriptionFragment.newInstance(institutionId))
                    .commit();
        }
    }
}
