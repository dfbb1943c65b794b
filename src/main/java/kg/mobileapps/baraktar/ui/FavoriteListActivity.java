/*
 * Lists the current user's favourite places by name in a plain ListView. The places come from a
 * FavoriteListRequest built from the stored app id and the current locale. Each successful answer
 * replaces both the institutions list and the adapter's rows in the same order. That shared order
 * is what lets a tapped row position pick the matching Institution.
 */
package kg.mobileapps.baraktar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import kg.mobileapps.baraktar.helpers.ConfigurationHelper;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.model.Institution;
import kg.mobileapps.baraktar.model.InstitutionList;
import kg.mobileapps.baraktar.spice.requests.FavoriteListRequest;
import kg.mobileapps.baraktar.ui.details.InstitutionDetailsActivity;

/**
 * The favourite places of the stored app id, by name; a tap opens the place's details.
 */
public class FavoriteListActivity extends SpicedActivity {
    private static final String TAG = FavoriteListActivity.class.getSimpleName();
    private ArrayAdapter<String> adapter;
    /**
     * Starts empty, so the list shows no rows before the first answer arrives. Each successful
     * response replaces it as a whole.
     */
    private InstitutionList institutions = new InstitutionList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FavoriteListActivity.this, InstitutionDetailsActivity.class);
                // The id is cast to long because the details screen reads it with getLongExtra. An
                // int extra would not be found there, and that screen would fall back to its
                // default of 0.
                intent.putExtra("extra_institution_id", (long) institutions.get(position).getId());
                startActivity(intent);
            }
        });
        setContentView(listView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sent on every onStart, so returning to this screen reloads the list. super.onStart runs
        // first and starts the network SpiceManager this call uses.
        FavoriteListRequest request = new FavoriteListRequest(PreferenceHelper.getAppId(), ConfigurationHelper.getLocale(this));
        getNetworkSpiceManager().execute(request, new RequestListener<InstitutionList>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // On failure the rows already shown stay as they were.
                Ln.e(TAG, "Can't load favourites", spiceException);
            }

            @Override
            public void onRequestSuccess(InstitutionList institutionList) {
                institutions = institutionList;
                // Clearing before adding drops stale rows when the new answer has fewer places,
                // instead of appending to the old ones.
                adapter.clear();
                for (Institution institution : institutionList) {
                    adapter.add(institution.getName());
                }
            }
        });
    }
}
