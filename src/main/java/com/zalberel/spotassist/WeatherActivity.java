/*
 * Shows the weather screen as two tabs, a winds-aloft fragment and a forecast fragment, which
 * onCreate builds on a FragmentTabHost. Each lifecycle step is logged through the analytics log
 * reporter whenever one is set. The activity holds the app-wide products provider from
 * construction and points it at itself on each resume. Activity results go to the provider first
 * and then to the Facebook callback manager. The action bar home button acts as back.
 */
package com.zalberel.spotassist;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTabHost;

import com.zalberel.social.FacebookLoginHelper;
import com.zalberel.spotassist.crossdata.ProductsProviderV4;
import com.zalberel.spotassist.library.SpotassistAnalyticsHelper;
import com.zalberel.spotassist.library.UIFlowDelegate;
import com.zalberel.spotassist.library.crossdata.IProductsProvider;
import com.zalberel.spotassist.library.tools.LocalityTools;

/**
 * Hosts two tabs, winds aloft and forecast, and holds the app-wide products provider.
 */
public class WeatherActivity extends AbstractWeatherRefreshableActivity {
	
	/**
	 * Read from the application singleton when the activity is constructed, so it is already set
	 * before onCreate runs; getProductsProvider returns this same object.
	 */
	private ProductsProviderV4		productsProvider		=   SpotassistApp.getInstance().getProductsProvider();
	private FragmentTabHost mTabHost;
    

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(SpotassistAnalyticsHelper.getInstance().getLogReporter() != null) {
            SpotassistAnalyticsHelper.getInstance().getLogReporter().logMessage(this.getClass().getName() + ": onCreate");
        }
        
        // A null drawing tools object is taken to mean the UI delegate has not been set up yet,
        // and the activity asks to close. finish() does not return from onCreate, so the layout
        // and tabs below are still built.
        if(UIFlowDelegate.getInstance().getDrawingTools()==null) {
        	if(SpotassistAnalyticsHelper.getInstance().getLogReporter() != null) {
        		SpotassistAnalyticsHelper.getInstance().getLogReporter().logMessage(this.getClass().getName() + ": MainActivity not initialized. Closing " + this.getClass().getName());
        	}
            finish();
        }

        
		setContentView(R.layout.activity_weather);
		
        setTitle(getString(R.string.app_name) + " - " + LocalityTools.getLocalString("menu_weather"));
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        
        
        mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        // setup must run before any addTab call; each tab's fragment is placed in the
        // realtabcontent container through the support fragment manager.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // The tags tab1 and tab2 identify the tabs; the tab host creates each fragment class
        // itself, with a null argument bundle.
        mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator(LocalityTools.getLocalString("screen_windaloft")),
                WindaloftFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator(LocalityTools.getLocalString("screen_forecast")),
                SpotassistForecastFragment.class, null);

	}
	
	
    @Override
    protected void onStart() {
        super.onStart();

        if(SpotassistAnalyticsHelper.getInstance().getLogReporter() != null) {
            SpotassistAnalyticsHelper.getInstance().getLogReporter().logMessage(this.getClass().getName() + ": onStart");
        }
    }
	
	
    @Override
    protected void onStop() {
        super.onStop();

        if(SpotassistAnalyticsHelper.getInstance().getLogReporter() != null) {
            SpotassistAnalyticsHelper.getInstance().getLogReporter().logMessage(this.getClass().getName() + ": onStop");
        }
    }
    
    
	@Override
    public void onResume() {
        super.onResume();
        if(SpotassistAnalyticsHelper.getInstance().getLogReporter() != null) {
        	SpotassistAnalyticsHelper.getInstance().getLogReporter().logMessage(this.getClass().getName() + ": onResume");
        }
        

        // The provider is shared across the app, so each resume points its context back at this
        // activity; the field holds it from construction, for results that come before the first
        // onResume.
        this.productsProvider.setContext(WeatherActivity.this);
        
	}
	
	
    @Override
	public void onDestroy() {
		super.onDestroy();

		if(SpotassistAnalyticsHelper.getInstance().getLogReporter() != null) {
			SpotassistAnalyticsHelper.getInstance().getLogReporter().logMessage(this.getClass().getName() + ": onDestroy");
		}
	}
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The products provider looks at the result first, and the default handling runs only when
		// it reports the result as not its own. The Facebook callback manager sees every result
		// either way, so one result can reach both.
		if (!productsProvider.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
		
        FacebookLoginHelper.getCallbackManager().onActivityResult(requestCode, resultCode, data);
		
    }    
    
    public IProductsProvider getProductsProvider() {
    	return productsProvider;
    }



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The up arrow enabled in onCreate behaves like the back button and consumes the event.
        case android.R.id.home:
        	onBackPressed();
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
	}

}
