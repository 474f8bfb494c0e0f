package com.zalberel.spotassist.library;

import com.zalberel.mobile.AnalyticsReporter;
import com.zalberel.spotassist.library.crossdata.IMapDelegate;
import com.zalberel.spotassist.library.crossdata.IProductsProvider;
import com.zalberel.spotassist.library.crossdata.ISettingsProvider;
import com.zalberel.spotassist.library.crossdata.IWeatherRequester;
import com.zalberel.spotassist.library.db.IDropzoneDbReader;
import com.zalberel.spotassist.library.db.IStationDbReader;
import com.zalberel.spotassist.library.json.IDropzone;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the platform delegates, the selected dropzone and the drawing tools, and tells
 * TargetAware listeners about selection changes.
 */
public class UIFlowDelegate {
    private static UIFlowDelegate instance;

    private IDropzoneDbReader dropzoneDbReader;
    private IStationDbReader stationDbReader;
    private AnalyticsReporter analyticsReporter;
    private IWeatherRequester weatherRequester;
    private IProductsProvider productsProvider;
    private ISettingsProvider settingsProvider;
    private WeatherDataProvider defaultWeatherDataProvider;
    private DrawingTools drawingTools;

    private IDropzone selectedDropzone;
    private boolean paidStatusChanged;
    private final List<TargetAware> targetAwares = new ArrayList<TargetAware>();

    public static synchronized UIFlowDelegate getInstance() {
        if (instance == null) {
            instance = new UIFlowDelegate();
        }
        return instance;
    }

    public void setNativeDelegates(IDropzoneDbReader dropzoneDbReader, IStationDbReader stationDbReader,
            AnalyticsReporter analyticsReporter, IWeatherRequester weatherRequester,
            IProductsProvider productsProvider, ISettingsProvider settingsProvider) {
        this.dropzoneDbReader = dropzoneDbReader;
        this.stationDbReader = stationDbReader;
        this.analyticsReporter = analyticsReporter;
        this.weatherRequester = weatherRequester;
        this.productsProvider = productsProvider;
        this.settingsProvider = settingsProvider;
        this.defaultWeatherDataProvider = new WeatherDataProvider(stationDbReader, weatherRequester);
    }

    public AnalyticsReporter getAnalyticsReporter() {
        return analyticsReporter;
    }

    public IWeatherRequester getWeatherRequester() {
        return weatherRequester;
    }

    public IProductsProvider getProductsProvider() {
        return productsProvider;
    }

    public WeatherDataProvider getDefaultWeatherDataProvider() {
        return defaultWeatherDataProvider;
    }

    /**
     * Called by the main screen once its map is ready; the drawing tools draw through it from then
     * on, as the main screen hands them each target. The manual dropzone survives a new map.
     */
    public void setMapDelegate(IMapDelegate mapDelegate) {
        IDropzone manualDropzone = drawingTools != null ? drawingTools.getManualDropzone() : null;
        drawingTools = new DrawingTools(mapDelegate);
        drawingTools.setManualDropzone(manualDropzone);
    }

    public DrawingTools getDrawingTools() {
        return drawingTools;
    }

    public IDropzone getSelectedDropzone() {
        return selectedDropzone;
    }

    /**
     * Tells every TargetAware listener, and when requestWeather is set asks the default weather
     * provider for the new dropzone's weather.
     */
    public void setSelectedDropzone(IDropzone dropzone, boolean requestWeather) {
        selectedDropzone = dropzone;
        notifyTargetChanged();
        if (requestWeather && defaultWeatherDataProvider != null) {
            defaultWeatherDataProvider.requestWeather(dropzone);
        }
    }

    /**
     * The selected dropzone was edited: its new values replace the selection.
     */
    public void processDropzoneRefreshed(IDropzone dropzone) {
        if (selectedDropzone != null && dropzone != null && dropzone.getDz_id() == selectedDropzone.getDz_id()) {
            setSelectedDropzone(dropzone, true);
        }
    }

    /**
     * When the selected dropzone was deleted, the stored dropzone with the same id (a reset user
     * copy) becomes the selection, or else nothing is selected.
     */
    public void processDropzoneDeleted(IDropzone dropzone) {
        if (dropzone == null || selectedDropzone == null || dropzone.getDz_id() != selectedDropzone.getDz_id()) {
            return;
        }
        IDropzone original = null;
        if (!dropzone.isManual() && dropzoneDbReader != null) {
            original = dropzoneDbReader.findDropzone(dropzone.getDz_id());
        }
        setSelectedDropzone(original, original != null);
    }

    public void registerTargetAware(TargetAware listener, boolean notifyNow) {
        if (!targetAwares.contains(listener)) {
            targetAwares.add(listener);
        }
        if (notifyNow) {
            listener.targetChanged(selectedDropzone);
        }
    }

    public void unregisterTargetAware(TargetAware listener) {
        targetAwares.remove(listener);
    }

    private void notifyTargetChanged() {
        for (TargetAware listener : new ArrayList<TargetAware>(targetAwares)) {
            listener.targetChanged(selectedDropzone);
        }
    }

    /**
     * Set when purchases, trial or gift change; screens showing paid content read it and clear it
     * with false.
     */
    public void setPaidStatusChanged(boolean paidStatusChanged) {
        this.paidStatusChanged = paidStatusChanged;
    }

    public boolean isPaidStatusChanged() {
        return paidStatusChanged;
    }

    public void onBuyProduct(Object activity, String productId, String fromScreen) {
        productsProvider.buyProductId(activity, productId, fromScreen);
    }
}
