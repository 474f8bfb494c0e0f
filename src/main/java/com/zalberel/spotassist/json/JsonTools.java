package com.zalberel.spotassist.json;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.zalberel.spotassist.ProgressListener;
import com.zalberel.spotassist.SpotassistApp;
import com.zalberel.spotassist.library.UIFlowDelegate;
import com.zalberel.spotassist.library.crossdata.MapPoint;
import com.zalberel.weather.formatters.DatetimeParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

/**
 * This is the entry point for making calls into the server REST API.
 */
public class JsonTools {
  private static final String TAG = JsonTools.class.getSimpleName();
  private WeakReference<Context> contextReference;
  private ReadWeatherJsonTask currentWeatherTask;
  private ReadTokenJsonTask currentTokenTask;
  /**
   * Incremented when a token or weather read starts and decremented once in its completion
   * callback; "refreshing" means above zero.
   */
  private int currentRefreshingStatusCount = 0;
  /**
   * Four decimals with a point in any locale, and "#" drops a zero integer part: 52.123456 gives
   * "52.1235" and 0.5 gives ".5000".
   */
  private static final DecimalFormat latlonf = new DecimalFormat("#.0000", DecimalFormatSymbols.getInstance(Locale.US));
  private List<HttpError> lastReadErrors = null;
  private ProgressListener uiProgressListener;
  /**
   * Static, so it is shared by every JsonTools instance. Until a sync started after a weather read
   * reports completion, each successful weather read starts another sync.
   */
  private static boolean purchasesWritten = false;
  private boolean weatherRepeatedAfter403 = false;

  public JsonTools() {}

  public void setContext(Context context) {
    contextReference = new WeakReference<Context>(context);
  }

  public void setProgressListener(ProgressListener uiProgressListener) {
    this.uiProgressListener = uiProgressListener;
  }

  /**
   * Overwrites lastReadErrors even with null, so a later successful or cancelled read clears the
   * errors of an earlier failed one.
   */
  private void setReadStatus(boolean isRefreshing, List<HttpError> lastReadErrors) {
    if (isRefreshing)
      currentRefreshingStatusCount++;
    else
      currentRefreshingStatusCount--;
    this.lastReadErrors = lastReadErrors;
  }

  public boolean getCurrentRefreshingStatus() {
    return (currentRefreshingStatusCount > 0);
  }

  public List<HttpError> getLastReadErrors() {
    return lastReadErrors;
  }

  /**
   * Call this to ensure that authenticated REST call can be made
   * 
   * @return true if authentication token is ready
   */
  private boolean isAuthenTokenReady(ProgressListener progressListener) {
    // Completing with null rather than an error lets the caller's UI stop waiting without treating
    // a missing token as a failure.
    if (SpotassistApp.getInstance().getAuthToken() == null) {
      // We need valid token to proceed. If we do not have it, retry UI
      if (null != progressListener) {
        progressListener.onProgressCompletion(null);
      }
      return false;
    } else {
      return true;
    }
  }

  /**
   * When there is no token yet, it is fetched first and the dropzone load is chained from the
   * token callback. A token failure or cancel still reports completion, with no error list.
   */
  public void loadDropzones(final ProgressListener progressListener) {
    if (SpotassistApp.getInstance().getAuthToken() == null) {
      // First, gather the authentication credentials
      startReadToken(new JsonListener() {

        @Override
        public void onJsonReceived(List<JsonObject> jsons) {
          startLoadingDropzones(progressListener);
        }

        @Override
        public void onJsonFailed(HttpError e) {
          if (progressListener != null) {
            progressListener.onProgressCompletion(null);
          }
        }

        @Override
        public void onJsonCancelled() {
          if (progressListener != null) {
            progressListener.onProgressCompletion(null);
          }
        }
      }, null, null, null, false);
    } else {
      startLoadingDropzones(progressListener);
    }
  }

  /**
   * onProgressStart is only called after the auth check, just before execute. An early return
   * therefore sends onProgressCompletion without a matching start.
   */
  public void startLoadingDropzones(final ProgressListener progressListener) {

    if (!isAuthenTokenReady(progressListener))
      return;

    String url = SpotassistApp.getInstance().getApiUrl() + "/dropzones/?limit=None";
    Header[] headers = prepareAuthenticateHeaders();

    ReadDropzonesJsonTask task =
        new ReadDropzonesJsonTask(url, headers, new JsonListener() {

          @Override
          public void onJsonReceived(List<JsonObject> jsons) {
            // 1) User does not need to be able to differentiate between these errors
            // 2) App should continue even if we could not download any Dropzone data.
            // So, we just notify that we completed the request
            if (progressListener != null) {
              progressListener.onProgressCompletion(null);
            }
            // The update time is stamped only on success, so a failed or cancelled load leaves the
            // previous stamp in place.
            SpotassistApp.getInstance().setLastDropzoneUpdate(Calendar.getInstance().getTime());
          }

          @Override
          public void onJsonFailed(HttpError e) {
            // 1) User does not need to be able to differentiate between these errors
            // 2) App should continue even if we could not download any Dropzone data.
            // So, we just notify that we completed the request
            if (progressListener != null) {
              progressListener.onProgressCompletion(null);
            }
          }

          @Override
          public void onJsonCancelled() {
            // 1) User does not need to be able to differentiate between these errors
            // 2) App should continue even if we could not download any Dropzone data.
            // So, we just notify that we completed the request
            if (progressListener != null) {
              progressListener.onProgressCompletion(null);
            }
          }
        }, contextReference);

    if (progressListener != null) {
      progressListener.onProgressStart();
    }
    task.execute();
  }

  /**
   * Writes need a token and a registered user. For an unregistered user it returns without calling
   * the listener at all, and writes never call onProgressStart.
   */
  public void startWritingDropzones(final ProgressListener progressListener) {

    if (!isAuthenTokenReady(progressListener))
      return;
    if (!SpotassistApp.getInstance().getAuthToken().isRegistered())
      return; // Write needs auth token and registration

    // The whole local table is sent in one POST, not only changed rows.
    List<UserDropzone> dzList = UserDropzone.listAll(UserDropzone.class);
    Header[] headers = prepareAuthenticateHeaders();
    try {
      OutputStream out = new ByteArrayOutputStream();
      new DropzoneWriter().writeDropzonesJsonStream(out, dzList);
      String data = out.toString();
      out.close();
      String url = SpotassistApp.getInstance().getApiUrl() + "/user_dropzones/";

      JsonListener listener = new JsonListener() {

        @Override
        public void onJsonReceived(List<JsonObject> jsons) {
          if (progressListener != null) {
            progressListener.onProgressCompletion(null);
          }
        }

        @Override
        public void onJsonFailed(HttpError error) {
          if (progressListener != null) {
            progressListener.onProgressCompletion(null);
          }
        }

        @Override
        public void onJsonCancelled() {
          if (progressListener != null) {
            progressListener.onProgressCompletion(null);
          }
        }
      };

      StringEntity entity = new StringEntity(data, "UTF-8");
      entity.setContentEncoding("UTF-8");
      entity.setContentType("application/json");
      WriteGenericJsonTask task =
          new WriteGenericJsonTask(url, headers, listener, "POST", entity, contextReference);
      task.execute();

    } catch (IOException e) {
      progressListener.onProgressCompletion(null);
    }
  }

  /**
   * Unlike startWritingDropzones, this write does not check registration, only that a token
   * exists.
   */
  public void startWritingCanopies(final ProgressListener progressListener) {

    if (!isAuthenTokenReady(progressListener))
      return;

    List<UserCanopy> canopyList = UserCanopy.listAll(UserCanopy.class);
    Header[] headers = prepareAuthenticateHeaders();
    try {
      OutputStream out = new ByteArrayOutputStream();
      new CanopyWriter().writeCanopiesJsonStream(out, canopyList);
      String data = out.toString();
      out.close();
      String url = SpotassistApp.getInstance().getApiUrl() + "/user_canopies/";

      JsonListener listener = new JsonListener() {

        @Override
        public void onJsonReceived(List<JsonObject> jsons) {
          if (progressListener != null) {
            progressListener.onProgressCompletion(null);
          }
        }

        @Override
        public void onJsonFailed(HttpError error) {
          if (progressListener != null) {
            progressListener.onProgressCompletion(null);
          }
        }

        @Override
        public void onJsonCancelled() {
          if (progressListener != null) {
            progressListener.onProgressCompletion(null);
          }
        }
      };

      StringEntity entity = new StringEntity(data, "UTF-8");
      entity.setContentEncoding("UTF-8");
      entity.setContentType("application/json");
      WriteGenericJsonTask task =
          new WriteGenericJsonTask(url, headers, listener, "POST", entity, contextReference);
      task.execute();

    } catch (IOException e) {
      progressListener.onProgressCompletion(null);
    }
  }

  /**
   * Same pattern as startLoadingDropzones, but success does not record an update time.
   */
  public void startLoadingCanopies(final ProgressListener progressListener) {

    if (!isAuthenTokenReady(progressListener))
      return;

    String url = SpotassistApp.getInstance().getApiUrl() + "/canopies/?limit=None";
    Header[] headers = prepareAuthenticateHeaders();

    ReadCanopiesJsonTask task = new ReadCanopiesJsonTask(url, headers, new JsonListener() {

      @Override
      public void onJsonReceived(List<JsonObject> jsons) {

        if (progressListener != null) {
          progressListener.onProgressCompletion(null);
        }
      }

      @Override
      public void onJsonFailed(HttpError e) {
        // 1) User does not need to be able to differentiate between these errors
        // 2) App should continue even if we could not download any Canopy data.
        // So, we just notify that we completed the request
        if (progressListener != null) {
          progressListener.onProgressCompletion(null);
        }
      }

      @Override
      public void onJsonCancelled() {
        // 1) User does not need to be able to differentiate between these errors
        // 2) App should continue even if we could not download any Canopy data.
        // So, we just notify that we completed the request
        if (progressListener != null) {
          progressListener.onProgressCompletion(null);
        }
      }
    }, contextReference);

    if (progressListener != null) {
      progressListener.onProgressStart();
    }
    task.execute();

  }

  public void startLoadingPurchases(final Context ctx, final ProgressListener progressListener) {

    if (!isAuthenTokenReady(progressListener))
      return;

    String url = SpotassistApp.getInstance().getApiUrl() + "/user_purchases/?limit=None";
    Header[] headers = prepareAuthenticateHeaders();

    ReadPurchasesJsonTask task =
        new ReadPurchasesJsonTask(url, headers, new JsonListener() {

          @Override
          public void onJsonReceived(List<JsonObject> jsons) {

            if (progressListener != null) {
              progressListener.onProgressCompletion(null);
            }
          }

          @Override
          public void onJsonFailed(HttpError e) {
            // 1) User does not need to be able to differentiate between these errors
            // 2) App should continue even if we could not download any Purchase data.
            // So, we just notify that we completed the request
            if (progressListener != null) {
              progressListener.onProgressCompletion(null);
            }
          }

          @Override
          public void onJsonCancelled() {
            // 1) User does not need to be able to differentiate between these errors
            // 2) App should continue even if we could not download any Purchase data.
            // So, we just notify that we completed the request
            if (progressListener != null) {
              progressListener.onProgressCompletion(null);
            }
          }
        }, contextReference);

    if (progressListener != null) {
      progressListener.onProgressStart();
    }
    task.execute();

  }

  /**
   * Posts every locally stored Purchase in one request; the callbacks only signal completion and
   * pass no errors on.
   */
  public void startWritingPurchases(final ProgressListener progressListener) {

    if (!isAuthenTokenReady(progressListener))
      return;

    List<Purchase> purchaseList = Purchase.listAll(Purchase.class);
    Header[] headers = prepareAuthenticateHeaders();
    try {
      OutputStream out = new ByteArrayOutputStream();
      new PurchaseWriter().writePurchasesJsonStream(out, purchaseList);
      String data = out.toString();
      out.close();
      String url = SpotassistApp.getInstance().getApiUrl() + "/user_purchases/";

      JsonListener listener = new JsonListener() {

        @Override
        public void onJsonReceived(List<JsonObject> jsons) {
          if (progressListener != null) {
            progressListener.onProgressCompletion(null);
          }
        }

        @Override
        public void onJsonFailed(HttpError error) {
          if (progressListener != null) {
            progressListener.onProgressCompletion(null);
          }
        }

        @Override
        public void onJsonCancelled() {
          if (progressListener != null) {
            progressListener.onProgressCompletion(null);
          }
        }
      };

      StringEntity entity = new StringEntity(data);
      entity.setContentEncoding("UTF-8");
      entity.setContentType("application/json");
      WriteGenericJsonTask task =
          new WriteGenericJsonTask(url, headers, listener, "POST", entity, contextReference);
      task.execute();

    } catch (IOException e) {
      progressListener.onProgressCompletion(null);
    }

  }

  // we need to read auth token first; it is then set to SpotassistApp
  // and read in prepareAuthenticateHeaders
  public void readWeather(final MapPoint position, final String weatherTypes,
      final boolean growHistorical, final String requestLocalDate) {

    // Token failure forwards the error to uiProgressListener; cancel completes with null.
    if (SpotassistApp.getInstance().getAuthToken() == null) {
      // First, gather the authentication credentials
      startReadToken(new JsonListener() {

        @Override
        public void onJsonReceived(List<JsonObject> jsons) {
          startReadWeather(position, weatherTypes, growHistorical, requestLocalDate);
        }

        @Override
        public void onJsonFailed(HttpError e) {
          if (uiProgressListener != null) {
            uiProgressListener.onProgressCompletion(Arrays.asList(e));
          }
        }

        @Override
        public void onJsonCancelled() {
          if (uiProgressListener != null) {
            uiProgressListener.onProgressCompletion(null);
          }
        }
      }, null, null, null, false);
    } else {
      startReadWeather(position, weatherTypes, growHistorical, requestLocalDate);
    }
  }

  /**
   * Returns the literal string "NULL" when no context was set or it has been collected.
   */
  public String getContextClass() {
    if ((contextReference == null) || (getContext() == null)) {
      return "NULL";
    } else {
      return getContext().getClass().getName();
    }
  }

  /**
   * setContext must have been called first; before that contextReference is null.
   */
  public Context getContext() {
    return contextReference.get();
  }

  /**
   * The read tasks were handed this same WeakReference object, so clearing it takes their context
   * away too. Call setContext again before starting new reads.
   */
  public void stopReadAll() {
    if (contextReference != null) {
      contextReference.clear();
    }

    stopReadToken();
    stopReadWeather();
  }

  /**
   * Any running token request is cancelled first, so only one token task is tracked. Username and
   * email are sent only when both are non-null, and start_trial only when true.
   */
  public void startReadToken(final JsonListener listener, String userName, String emailAddress,
      String facebookAccessToken, boolean startTrial) {

    // Cancel running read token
    stopReadToken();

    // Set up parameters
    List<NameValuePair> nvp = prepareAuthenticateData();

    // Additional info to create new users. One step registration.
    if ((userName != null) && (emailAddress != null)) {
      nvp.add(new BasicNameValuePair("username", userName));
      nvp.add(new BasicNameValuePair("email", emailAddress));
    }

    if (facebookAccessToken != null) {
      nvp.add(new BasicNameValuePair("facebook_access_token", facebookAccessToken));
    }

    if (startTrial) {
      nvp.add(new BasicNameValuePair("start_trial", "true"));
    }

    String tokenURL = SpotassistApp.getInstance().getApiUrl() + "/users/request-token/";

    JsonListener inListener = new JsonListener() {

      @Override
      public void onJsonReceived(List<JsonObject> jsons) {
        // Status and task field are reset before any callback runs, so a listener that starts a
        // new read sees a consistent state.
        setReadStatus(false, null);
        currentTokenTask = null;

        if (uiProgressListener != null) {
          uiProgressListener.onProgressCompletion(null);
        }

        // With an empty result the token is not stored and the caller's listener gets no callback.
        if (jsons.size() > 0) {
          JsonAuthToken auth_token = (JsonAuthToken) jsons.get(0);
          // Stored before the caller's listener runs, so a chained call such as
          // startLoadingDropzones passes isAuthenTokenReady.
          SpotassistApp.getInstance().setAuthToken(auth_token);

          if (listener != null) {
            listener.onJsonReceived(jsons);
          }
        }
      }

      @Override
      public void onJsonFailed(HttpError error) {
        Log.e(TAG, "Error reading auth token. Message " + error.getMessage());
        setReadStatus(false, Arrays.asList(error));
        currentTokenTask = null;

        if (uiProgressListener != null) {
          uiProgressListener.onProgressCompletion(null);
        }

        if (listener != null) {
          listener.onJsonFailed(error);
        }
      }

      @Override
      public void onJsonCancelled() {
        setReadStatus(false, null);
        // A newer token read may already be tracked; only a cancelled task is let go.
        if (currentTokenTask != null && currentTokenTask.isCancelled())
          currentTokenTask = null;

        if (uiProgressListener != null) {
          uiProgressListener.onProgressCompletion(null);
        }

        if (listener != null) {
          listener.onJsonCancelled();
        }
      }
    };
    try {
      currentTokenTask = new ReadTokenJsonTask(tokenURL, inListener, "POST",
          new UrlEncodedFormEntity(nvp), contextReference);
      // The counter is raised only after the entity was built. On the encoding exception below it
      // stays unchanged, and only the caller's listener hears of the failure, not
      // uiProgressListener.
      setReadStatus(true, null);

      if (uiProgressListener != null) {
        uiProgressListener.onProgressStart();
      }

      currentTokenTask.execute();
    } catch (UnsupportedEncodingException e) {
      HttpError error = new HttpError(e.getMessage());
      Log.e(TAG,
          "Error reading auth token. UnsupportedEncodingException. Message " + error.getMessage());
      currentTokenTask = null;
      if (listener != null) {
        listener.onJsonFailed(error);
      }
    }
  }

  public void stopReadToken() {
    if (currentTokenTask != null) {
      // currentTokenTask is cleared by the listener callbacks, not here.
      currentTokenTask.cancel(true);
    }
  }

  /**
   * Any running weather request is cancelled first, so at most one is tracked in
   * currentWeatherTask.
   */
  private void startReadWeather(final MapPoint position, final String weatherTypes,
      final boolean growHistorical, final String cutawayLocalDate) {

    // Cancel running read weather
    stopReadWeather();

    final String utcDateString;
    if (null != cutawayLocalDate) {
      utcDateString = DatetimeParser.getInstance().cutawayLocalStringToUtcString(cutawayLocalDate);
    } else {
      // Without a cutaway date the URL still carries "date=" with an empty value.
      utcDateString = "";
    }

    // Only a request that is not itself the repeat after a 403 may fetch a new token and repeat.
    final boolean isRepeatAfter403 = weatherRepeatedAfter403;
    weatherRepeatedAfter403 = false;

    // build url parameters for the weather request
    String[] urlparameters =
        new String[] { "lat=" + latlonf.format(position.latitude),
            "lon=" + latlonf.format(position.longitude), "typelimit=3",
            "include_fields=" + weatherTypes, "date=" + utcDateString };

    Header[] headers = prepareAuthenticateHeaders();

    // build url
    String stationurl =
        SpotassistApp.getInstance().getApiUrl() + "/weather/?" + TextUtils.join("&", urlparameters);

    currentWeatherTask = new ReadWeatherJsonTask(stationurl, headers, growHistorical,
        new JsonListener() {

          @Override
          public void onJsonReceived(List<JsonObject> jsons) {

            // Status is cleared before the UI and database reloads are triggered, so
            // getCurrentRefreshingStatus is already false when they run.
            setReadStatus(false, null);
            currentWeatherTask = null;

            if (uiProgressListener != null) {
              uiProgressListener.onProgressCompletion(null);
            }

            // notify UI to pick up the data from DB
            UIFlowDelegate.getInstance().getDefaultWeatherDataProvider()
                .readCurrentDbCanopyWeatherData(position, true);

            // The UTC date string is passed on so the cutaway data matches the date that was
            // requested.
            UIFlowDelegate.getInstance().getDefaultWeatherDataProvider()
                .readCurrentDbCutawayWeatherData(position, true, utcDateString);

            // Check if purchases completed already - as we may need to get cutaways data limited on
            // expanse purchase
            if (!purchasesWritten) {
              SpotassistApp.checkAndSync(new ProgressListener() {
                @Override
                public void onProgressStart() {}

                @Override
                public void onProgressCompletion(List<HttpError> errors) {
                  purchasesWritten = true;
                }
              }, JsonTools.this, 0);
            }
          }

          @Override
          public void onJsonFailed(HttpError e) {
            // The counter is lowered before the retry below raises it again, so it stays balanced.
            setReadStatus(false, Arrays.asList(e));
            currentWeatherTask = null;
            if (e.getStatusCode() == 403 && !isRepeatAfter403) {
              // Clearing the token makes readWeather fetch a new one before it repeats the same
              // request with the same arguments, once; a second 403 goes to the UI.
              weatherRepeatedAfter403 = true;
              SpotassistApp.getInstance().setAuthToken(null); // Remove auth info if we get 403, bad
                                                              // auth error
              readWeather(position, weatherTypes, growHistorical, cutawayLocalDate);
            } else {
              if (uiProgressListener != null) {
                uiProgressListener.onProgressCompletion(Arrays.asList(e));
              }
            }
          }

          @Override
          public void onJsonCancelled() {
            setReadStatus(false, null);
            // A newer weather read may already be tracked; only a cancelled task is let go.
            if (currentWeatherTask != null && currentWeatherTask.isCancelled())
              currentWeatherTask = null;
            if (uiProgressListener != null) {
              uiProgressListener.onProgressCompletion(null);
            }
          }
        }, contextReference);

    // The counter is raised before execute, so a callback that fires can only lower it after the
    // raise.
    setReadStatus(true, null);
    if (uiProgressListener != null) {
      uiProgressListener.onProgressStart();
    }
    currentWeatherTask.execute();
  }

  public void stopReadWeather() {
    if (currentWeatherTask != null) {
      currentWeatherTask.cancel(true);
    }
  }

  /**
   * Returns a new mutable list, so startReadToken can append its optional fields.
   */
  private List<NameValuePair> prepareAuthenticateData() {
    List<NameValuePair> nvp = new ArrayList<NameValuePair>();

    // Here we provide parameters to create a new account or confirm existing
    String appId = "com.zalberel.spotassist";
    nvp.add(new BasicNameValuePair("app_id", appId));
    String deviceId =
        Settings.Secure.getString(SpotassistApp.getInstance().getContentResolver(),
            Settings.Secure.ANDROID_ID);
    nvp.add(new BasicNameValuePair("device_id", deviceId));

    try {
      PackageInfo pInfo =
          SpotassistApp
              .getInstance()
              .getPackageManager()
              .getPackageInfo(SpotassistApp.getInstance().getPackageName(), 0);
      nvp.add(new BasicNameValuePair("app_version_code", Integer.toString(pInfo.versionCode)));
      nvp.add(new BasicNameValuePair("app_version_name", pInfo.versionName));
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(TAG, e.getLocalizedMessage());
    }

    return nvp;
  }

  /**
   * Needs a non-null auth token; callers check with isAuthenTokenReady or a null test first. The
   * header reads "Token " followed by the token.
   */
  private Header[] prepareAuthenticateHeaders() {
    return new Header[] {
        new BasicHeader("Authorization", "Token "
            + SpotassistApp.getInstance().getAuthToken().getToken()), };
  }
}
