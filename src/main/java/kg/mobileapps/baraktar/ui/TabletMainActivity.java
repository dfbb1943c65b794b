/*
 * Extends the phone home screen, reusing its layout, background and push registration. When the
 * launching intent carries extra_institution_id, it also adds an InstitutionDescriptionFragment to
 * details_container.
 */
package kg.mobileapps.baraktar.ui;

import android.os.Bundle;

import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.ui.details.InstitutionDescriptionFragment;

/**
 * The home screen on a tablet; given extra_institution_id it also shows that place's description.
 */
public class TabletMainActivity extends PhoneMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long institutionId = getIntent().getLongExtra("extra_institution_id", -1L);
        // -1 means no place was given. On restore the fragment manager brings back the earlier
        // fragment, so adding another here would duplicate it.
        if (savedInstanceState == null && institutionId != -1L) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.details_container, InstitutionDescriptionFragment.newInstance(institutionId))
                    .commit();
        }
    }
}
