/*
 * Gives weather screens a Refresh menu action whose icon is swapped for a progress bar while the
 * shared JsonTools reports requests running. On resume the activity becomes JsonTools' context and
 * progress listener and reads its current status, so a request started on another screen still
 * shows. On pause the listener is cleared. The refreshing flag is kept apart from the menu item,
 * so a menu created later still picks it up, and a request that ends with errors is reported to
 * the default weather data provider.
 */
package com.zalberel.spotassist;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.zalberel.spotassist.crossdata.WeatherRequester;
import com.zalberel.spotassist.json.HttpError;
import com.zalberel.spotassist.json.JsonTools;
import com.zalberel.spotassist.library.UIFlowDelegate;

import java.util.List;

/**
 * Weather screens: a Refresh action that asks the weather provider again for the selected
 * dropzone. While resumed, the shared JsonTools reports its progress here, and the action shows a
 * progress bar while requests run.
 */
public abstract class AbstractWeatherRefreshableActivity extends AppCompatActivity {

    private MenuItem refreshItem;
    private boolean refreshing;

    /**
     * Start always shows the bar, but completion reads JsonTools' current status instead of simply
     * clearing it. Only a non-empty error list counts as a failure; null or an empty list does
     * not.
     */
    private final ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgressStart() {
            setRefreshing(true);
        }

        @Override
        public void onProgressCompletion(List<HttpError> errors) {
            setRefreshing(getJsonTools().getCurrentRefreshingStatus());
            if (errors != null && !errors.isEmpty()) {
                UIFlowDelegate.getInstance().getDefaultWeatherDataProvider().weatherRequestFailed();
            }
        }
    };

    protected JsonTools getJsonTools() {
        return ((WeatherRequester) UIFlowDelegate.getInstance().getWeatherRequester()).getJsonTools();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on every resume because JsonTools is shared, and each setter call replaces
        // what the previously resumed screen set.
        getJsonTools().setContext(this);
        getJsonTools().setProgressListener(progressListener);
        setRefreshing(getJsonTools().getCurrentRefreshingStatus());
    }

    @Override
    public void onPause() {
        super.onPause();
        // A paused screen gets no progress callbacks; any it misses are made up by the status read
        // in onResume.
        getJsonTools().setProgressListener(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.weather_refresh, menu);
        refreshItem = menu.findItem(R.id.action_refresh);
        // Applies a flag stored before the menu existed, such as one set in onResume.
        setRefreshing(refreshing);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            refresh();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Asks the weather provider again for the selected dropzone. */
    public void refresh() {
        UIFlowDelegate.getInstance().getDefaultWeatherDataProvider().requestWeather(UIFlowDelegate.getInstance().getSelectedDropzone());
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        // The action view is changed only when it disagrees with the flag: true with no view sets
        // a new ProgressBar, and false with a view removes it, so repeated calls don't replace a
        // running bar.
        if (refreshItem != null && (refreshItem.getActionView() != null) != refreshing) {
            refreshItem.setActionView(refreshing ? new ProgressBar(this) : null);
        }
    }
}
