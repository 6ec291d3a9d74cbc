/*
 * Holds app-wide static settings and the helpers that read and change them: store and build flags
 * loaded from string resources, Firebase Remote Config defaults and fetches, purchase flows,
 * purchase popups and sheet downloads. Settings move through NetUtils preference helpers, and
 * initRemoteConfig writes local defaults before fetchRemoteConfig overwrites them with server
 * values. Each purchase helper calls either PurchasingService when isAmazonApp is set, or
 * BillingHelper otherwise. The two popup builders wire their buttons to those helpers. Only
 * checkAndDownloadSheets needs an instance, because it uses the activity and Handler given to the
 * constructor.
 */
package app.ads;

import app.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import songbook.PraiseItem;
import app.util.EzDownloadManager;
import app.util.NetUtils;
import app.util.StorageSpaceChecker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.RequestId;
import com.allero.billing.Utils.BillingHelper;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Mixes process-wide static state with a small instance part; the static fields persist for as
 * long as the process lives, and any constructor call resets several of them through
 * initializeResources.
 */
public class WpUtil {

    /**
     * Activity that checkAndDownloadSheets uses for storage paths, preferences, toasts and the
     * download manager.
     */
    private Activity activity;
    /**
     * Stays null with the one-argument constructor; it is passed as given to StorageSpaceChecker
     * and EzDownloadManager.
     */
    private Handler handler = null;
    /**
     * Gates debug toasts in the fetch and download callbacks; initializeResources sets it back to
     * false each time it runs.
     */
    public static boolean showToasts = false;
    /**
     * Null when the amazonKey string resource reads "NONE" (case-insensitive); otherwise it holds
     * that resource text.
     */
    public static String amazonKey = null;
    public static boolean isTrialMode = false;
    public static boolean isAmazonApp = false;
    /**
     * Overwritten by initializeResources with the amazonStore resource, or with null when that
     * resource reads "NONE".
     */
    public static String amazonStoreUrl = "https://www.amazon.com/gp/mas/dl/android?p=com.example.app&showAll=1";
    /**
     * Replaced only when the facebookPage resource differs from "NONE"; otherwise this initial
     * value stays.
     */
    public static String facebookPageUrl = "https://www.facebook.com/pages/Example-Page/000000000000000";
    /**
     * initializeResources can only switch this on; a resource other than "true" leaves the current
     * value.
     */
    public static boolean showAmazonPromo = true;
    /**
     * Set to true by initializeResources from the hasRemoveAdsForever resource, and never cleared
     * there; initiateRemoveAdsForEverPurchase reads it to refuse a repeat purchase.
     */
    public static boolean hasRemoveAds = false;
    public static boolean isTestMode = false;
    public static int sessionCount = 0;
    public static boolean isOfflineMode = false;
    /**
     * Both theme flags are written together in initializeResources, and isDarkTheme is forced to
     * false whenever theming is off.
     */
    public static boolean themeEnabled;
    public static boolean isDarkTheme;
    public static String privacyPolicyUrl = "https://vendor.example/privacy";
    public static boolean isDebugBuild=false;
    public static boolean musicLicensed = false;
    public static boolean tutorialsEnabled = true;
    public static boolean tooltipsEnabled = true;

    public static boolean isPremiumUser = false;

    /**
     * Null until initRemoteConfig runs; fetchRemoteConfig returns early while it is null, and
     * getMxInviteCount catches the resulting exception and falls back to the stored count.
     */
    public static FirebaseRemoteConfig remoteConfig;

    /**
     * Each map key is a view id and its value becomes the tip's title, with the Tip string as the
     * description. HashMap iteration order sets the step order, so the steps need not follow
     * insertion order.
     */
    public static void showTipSequence(Activity activity, final HashMap<Integer, String> tipMap, final String settingKey){

        TapTargetSequence sequence = new TapTargetSequence(activity);
        final ArrayList<TapTarget> targetList = new ArrayList<>();
        String tipTitle = activity.getString(R.string.Tip);

        Log.d("WpUtil", "ShowTipTargetSequence() iterating through items");

        // An id missing from the current layout gives findViewById a null view, which is handed to
        // TapTarget.forView as it stands.
        for(final Integer i : tipMap.keySet()){
            Log.d("WpUtil", "ShowTipTargetSequence() iterating through item "+i);
            TapTarget target = TapTarget.forView(activity.findViewById(i),tipMap.get(i),tipTitle)
                    .transparentTarget(true)
                    .drawShadow(true);
            // Holds a colour resource id rather than a resolved colour; every target gets the same
            // outer circle colour.
            int targetColor = R.color.colorTapTarget1;
            target.outerCircleColor(targetColor);
            targetList.add(target);
        }

        Log.d("WpUtil", "ShowTipTargetSequence() adding list to Targets ");
        sequence.targets(targetList);
        // The listener only logs steps and cancels; only a finished sequence records anything.
        sequence.listener(new TapTargetSequence.Listener() {
            @Override
            public void onSequenceFinish() {
                Log.d("WpUtil", "Sequence finished.");
                // A key of length 0 or 1 is ignored, so a one-character key or null shows the tips
                // without remembering they were seen. Cancelling also saves nothing, so the
                // sequence can appear again.
                if (settingKey !=null && settingKey.length() > 1) {
                    NetUtils.saveBooleanSetting(activity, settingKey, true);
                }
            }

            @Override
            public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                Log.d("WpUtil", "Last Target id:" + lastTarget.id() +" is clicked: "+ targetClicked);
            }

            @Override
            public void onSequenceCanceled(TapTarget lastTarget) {
                Log.d("WpUtil", "Sequence canceled. ");
            }
        });
        // Runs the targets one after another on the given activity; the method returns right away,
        // before the user steps through.
        sequence.start();
    }

    /**
     * Reloads the resource-backed static flags on each construction, so creating a WpUtil resets
     * showToasts and the store and theme values.
     */
    public WpUtil(Activity act)
    {
        activity = act;
        initializeResources(activity);
    }

    /**
     * Delegates to the one-argument constructor first, so the resources are loaded before the
     * handler is stored.
     */
    public WpUtil(Activity act, Handler handle)
    {
        this(act);
        handler = handle;
    }

    /**
     * Sets the bottom margin of the layout to dp converted to pixels, but only on phones and
     * tablets below the extra-large size class and only on API levels above TIRAMISU (33).
     * Elsewhere the layout is left untouched.
     */
    public static void adjustBottomMargin(LinearLayout layoutToUpdate, int dp, Context context){

        // The device name is only logged, and any exception from it is caught, so it cannot stop
        // the margin change.
        try {
            String deviceName = getDeviceName();
            Log.d("WpUtil","adjustLayoutBOTTOMMargins() Device Model and Manifacturer: "+ deviceName);
        }catch(Exception ex){
            Log.d("WpUtil","getDeviceName() causes exception: " + ex.toString());
        }

        if (NetUtils.isXLargeScreen(context) ) {
            return;
        }

        // Example: dp 48 at display density 2.0 gives 96 px; applyDimension returns a float and
        // the cast truncates any fraction.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            ViewGroup.MarginLayoutParams ll = (ViewGroup.MarginLayoutParams) layoutToUpdate.getLayoutParams();
            // The cast needs the layout's params to be MarginLayoutParams, which depends on the
            // parent view group.
            int lBottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, layoutToUpdate.getResources().getDisplayMetrics());
            ll.bottomMargin = lBottomMargin;
            layoutToUpdate.setLayoutParams(ll);
        }
    }

    public static void adjustTopMargin(LinearLayout layoutToUpdate, int dp, Context context){

        try {
            String deviceName = getDeviceName();
            Log.d("WpUtil","adjustLayoutTopMargins() Device Model and Manifacturer: "+ deviceName);
        }catch(Exception ex){
            Log.d("WpUtil","getDeviceName() causes exception: " + ex.toString());
        }

        if (NetUtils.isXLargeScreen(context) ) {
            return;
        }

        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            ViewGroup.MarginLayoutParams ll = (ViewGroup.MarginLayoutParams) layoutToUpdate.getLayoutParams();
            int lTopMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, layoutToUpdate.getResources().getDisplayMetrics());
            ll.topMargin = lTopMargin;
            layoutToUpdate.setLayoutParams(ll);
        }
    }

    /**
     * Upper-cases only the first character and leaves the rest as it is: "acme x1" becomes "Acme
     * x1"; null or empty input gives "".
     */
    private static String capitalizeFirst(String s) {
        if (s == null || s.isEmpty()) {
            return "";
        }
        char first = Character.toUpperCase(s.charAt(0));
        String rest = s.substring(1);
        return first + rest;
    }

    /**
     * Reads a stored flag with a default of false, so a device that never saved it reports no
     * subscription.
     */
    public static boolean hasAdsSubscription(Activity activity){

        return NetUtils.getBooleanSetting(activity, "adsSubscription", false);
    }

    /**
     * Uses the same "MusicSubscription" key that the music purchase helpers check before starting
     * a purchase.
     */
    public static boolean hasMusicSubscription(Activity activity){

        return NetUtils.getBooleanSetting(activity, "MusicSubscription", false);

    }

    /**
     * Builds a Firebase dynamic link whose target is the playstoreHymnalUrl resource, under the
     * AppLinkDomain prefix, with Android parameters for this package.
     */
    public static Uri createShareLink(Context context){

        String deepLink = context.getString( R.string.playstoreHymnalUrl);

        Uri applinkUri = Uri.parse(deepLink);
        String domain = context.getString(R.string.AppLinkDomain);
        DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(applinkUri )
                .setDomainUriPrefix(domain)
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder(context.getPackageName()).build())
                .buildDynamicLink();

        // buildDynamicLink assembles the long-form link on the device, so this returns without a
        // network request.
        return dynamicLink.getUri();
    }

    /**
     * Avoids repeating the maker when the model already starts with it, ignoring case.
     */
    public static String getDeviceName()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Example: maker "acme" with model "Acme X1" gives "Acme X1"; maker "acme" with model "X1"
        // gives "Acme X1".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalizeFirst(model);
        } else {
            return capitalizeFirst(manufacturer) + " " + model;
        }
    }

    /**
     * The stored mxCountB4Invite value, default 5, is the fallback; a readable remote "MXInvite"
     * value replaces it.
     */
    public static int getMxInviteCount(Activity activity){
        int mxInviteCount = NetUtils.getIntSetting(activity,"mxCountB4Invite",5);

        //get from remote
        try{
            // Throws while remoteConfig is null; the outer catch then keeps the stored count.
            String mxInviteValue = remoteConfig.getString("MXInvite");

            if (mxInviteValue != null) {
                try {
                    // Trimming lets a value such as " 9 " parse as 9; a value that parseInt
                    // rejects leaves the stored count in place.
                    mxInviteCount = Integer.parseInt(mxInviteValue.trim());
                    Log.d("WpUtil", "getMxInviteRemote got : " + mxInviteCount);
                } catch (Exception ex) {
                    Log.d("WpUtil", "getMxInviteRemote() error " + ex.toString());
                }
            }
        }
        catch(Exception ex){
            Log.d("WpUtil", "getMxInviteRemote calling RemoteConfig failed " + ex.toString());
        }


        return mxInviteCount;

    }

    /**
     * Steps must run in this order: create the instance, apply settings, register defaults, then
     * fetch. Each stage has its own catch, so a failed setup still tries the fetch, and
     * fetchRemoteConfig then returns early if remoteConfig is still null.
     */
    public static void initRemoteConfig(final Activity activity){

        try{
            // Keeps the shared instance in the static field that fetchRemoteConfig and
            // getMxInviteCount read.
            remoteConfig = FirebaseRemoteConfig.getInstance();

            FirebaseRemoteConfigSettings remoteConfigSettings =
                    new FirebaseRemoteConfigSettings.Builder().build();
            remoteConfig.setConfigSettingsAsync(remoteConfigSettings);


            // Defaults apply until a fetch has been activated; key names must match the ones
            // fetchRemoteConfig reads.
            HashMap<String, Object> remoteDefaults = new HashMap<>();
            remoteDefaults.put("PrimaryBaseUrl","https://apps.vendor.example");
            remoteDefaults.put("SecondaryBaseUrl","https://web.vendor.example/appfiles");
            remoteDefaults.put("RemoteSiteUrl",activity.getString(R.string.remoteWPSite));
            remoteDefaults.put("PDFBaseURL","https://apps.vendor.example");
            remoteDefaults.put("MaxCountB4ShowAd", 8);
            remoteDefaults.put("MaxCountB4ExitAds", 5);
            remoteDefaults.put("MXInvite", 7);
            remoteDefaults.put("ShowAmazonAds", false);
            remoteDefaults.put("DisableAllAds", false);
            remoteDefaults.put("ShowFacebookAds", true);
            remoteDefaults.put("ShowBibleMenu", true);
            remoteDefaults.put("UseLayout3", true);
            remoteDefaults.put("UseAdColony", true);
            remoteDefaults.put("FullScreenAdHomePage", true);
            remoteDefaults.put("EnableAdsThread", false);
            remoteDefaults.put("showIntertitialAd", true);
            remoteDefaults.put("ShowIntertitialFacebookAds", false);
            remoteDefaults.put("ShowOnAppClosedInterstitial",false);

            //save the settings immeduately
            NetUtils.saveStringSetting(activity, "PrimaryBaseUrl","https://apps.vendor.example");
            // These local saves give the rest of the app values to read before any remote fetch
            // finishes, and each later successful fetch overwrites them.
            NetUtils.saveStringSetting(activity, "SecondaryBaseUrl","https://web.vendor.example/appfiles");
            NetUtils.saveStringSetting(activity, "RemoteSiteUrl",activity.getString(R.string.remoteWPSite));
            NetUtils.saveStringSetting(activity, "PDFBaseURL","https://apps.vendor.example");
            NetUtils.saveIntSetting(activity, "MaxCountB4ExitAds", 5);
            NetUtils.saveBooleanSetting(activity, "showIntertitialAd", true );
            NetUtils.saveBooleanSetting(activity, "ShowAmazonAds", false );
            NetUtils.saveBooleanSetting(activity, "DisableAllAds", false );

            // Registers the defaults asynchronously; the method does not wait for it to finish
            // before starting the fetch.
            remoteConfig.setDefaultsAsync(remoteDefaults);

        }catch(Exception ex){
            Log.d("WpUtil", "initializaFirebaseRemoteConfig() error: "+ ex.toString());
        }

        try {
            // Fetch Keys from Remote Config Server
            fetchRemoteConfig(activity);
        }catch(Exception ex){
            Log.d("WpUtil", "Exception while fetching Firebase settings "+ex.toString());
        }

    }

    /**
     * Loads store, promo, link and theme flags from string resources, where "NONE" marks an unset
     * value and "true", in any case, turns a flag on. One catch wraps all the steps, so an
     * exception stops the remaining assignments and leaves those fields unchanged.
     */
    public static void initializeResources(Activity activity){

        try {
            // Each call sets showToasts back to false, undoing any earlier change to it.
            showToasts = false;
            String strVal;
            strVal = activity.getString(R.string.amazonKey);

            // The comparison ignores case, so "none" also clears the key.
            if (strVal.equalsIgnoreCase("NONE"))
            {
                amazonKey = null;
                Log.d("WpUtil", "amazonKey string resource not found, did you foget it?");
            }
            else
                amazonKey = strVal;

            // Any text other than "true", ignoring case, leaves isAmazonApp false, which sends
            // every purchase helper down the BillingHelper path.
            strVal = activity.getString(R.string.isAmazonApp);
            if ( strVal.equalsIgnoreCase("true"))
                isAmazonApp = true;
            else
                isAmazonApp = false;

            Log.d("WpUtil", "isAmazonApp: " + isAmazonApp);
            // get remove for ever value

            strVal = activity.getString(R.string.hasRemoveAdsForever);
            // There is no else branch, so a "false" resource keeps whatever value hasRemoveAds
            // already held.
            if ( strVal.equalsIgnoreCase("true"))
                hasRemoveAds = true;

            strVal = activity.getString(R.string.amazonStore);
            if (strVal.equalsIgnoreCase("NONE"))
            {
                amazonStoreUrl = null;
                Log.d("WpUtil", "amazonStore string resource not found, did you foget it?");
            }
            else
                amazonStoreUrl = strVal;

            // Same rule as hasRemoveAds: this can set showAmazonPromo but never clears it.
            strVal = activity.getString(R.string.showAmazonPromo);
            if (strVal.equalsIgnoreCase("true"))
                showAmazonPromo = true;

            // get facebook page url
            strVal = activity.getString(R.string.facebookPage);
            // Only a value other than "NONE" replaces the existing page URL.
            if (!strVal.equalsIgnoreCase("NONE"))
                facebookPageUrl = strVal;

            // Theming reads the user's stored IsDarkTheme choice only when the EnableTheme
            // resource allows theming.
            strVal = activity.getString(R.string.EnableTheme);
            if (strVal.equalsIgnoreCase("true"))
            {
                Log.d("WpUtil", "Enable Theme is true");
                themeEnabled = true;
                isDarkTheme  = NetUtils.getBooleanSetting(activity, "IsDarkTheme", false);
            }
            else{
                themeEnabled = false;
                isDarkTheme = false;
            }
        }
        catch(Exception ex){
            Log.d("WpUtil", "initializeResource() failed "+ex.toString());
        }
    }

    /**
     * On a successful fetch, copies the remote values into local settings; a failed fetch changes
     * no settings. The listener is bound to the activity, so it is dropped if that activity stops
     * before the fetch completes.
     */
    public static void fetchRemoteConfig(final Activity activity){

        // Needs initRemoteConfig to have run first, since nothing here creates the instance.
        if (remoteConfig == null){
            Log.d("WpUtil", "WpUtil.mFirebaseRemoteConfig is Null, must be initialized first");
            return;
        }

        // Remote Config will be valid for 12 hours(43200)
        int cacheExpiration = 43200; // 12 hours

        Log.d("WpUtil","cacheExpiration "+cacheExpiration);

        // 43200 seconds is 12 hours; within that window the SDK can serve cached values instead of
        // contacting the server.
        remoteConfig.fetch(cacheExpiration) // seconds
                .addOnCompleteListener(activity, new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        // Success means values were fetched or served from cache. activate() then
                        // makes them visible to the getters that follow.
                        if (task.isSuccessful()) {
                            if (WpUtil.showToasts)
                                Toast.makeText(activity, "Fetch Succeeded", Toast.LENGTH_SHORT).show();
                            Log.d("WpUtil", "Fetch succeeded");
                            remoteConfig.activate();

                            String primaryBaseUrl = remoteConfig.getString("PrimaryBaseUrl");
                            String secondaryBaseUrl;


                            // Empty or one-character URLs are skipped so a blank remote value does
                            // not replace the saved base URL; the PDF and site URLs below are
                            // saved without this check.
                            if (primaryBaseUrl != null && primaryBaseUrl.length() > 1) {
                                NetUtils.saveStringSetting(activity, "PrimaryBaseUrl", primaryBaseUrl);
                                Log.d("WpUtil", "PrimaryBaseUrl: " + primaryBaseUrl);
                            }

                            secondaryBaseUrl = remoteConfig.getString("SecondaryBaseUrl");

                            if (secondaryBaseUrl != null && secondaryBaseUrl.length() > 1) {
                                NetUtils.saveStringSetting(activity,"SecondaryBaseUrl", secondaryBaseUrl);
                            }

                            Log.d("WpUtil", "SecondaryBaseUrl = " + secondaryBaseUrl);

                            String pdfBaseUrl = remoteConfig.getString("PDFBaseURL");

                            NetUtils.saveStringSetting(activity, "PDFBaseURL", pdfBaseUrl);

                            String rSiteUrl = remoteConfig.getString("RemoteSiteUrl");

                            NetUtils.saveStringSetting(activity, "RemoteSiteUrl", rSiteUrl);

                            Log.d("WpUtil", "RemoteSiteUrl: " + rSiteUrl);


                            // Both ad counts are read and saved as strings, so readers of these
                            // keys get the text form of the number.
                            String countStr = remoteConfig.getString("MaxCountB4ShowAd");
                            NetUtils.saveStringSetting(activity, "MaxCountB4ShowAd", countStr);


                            countStr = remoteConfig.getString("MaxCountB4ExitAds");
                            NetUtils.saveStringSetting(activity, "MaxCountB4ExitAds", countStr );
                            Log.d("WpUtil", "MaxCountB4ExitAds "+ countStr );

                            boolean showIntertitialAd = remoteConfig.getBoolean("showIntertitialAd");
                            NetUtils.saveBooleanSetting(activity,"showIntertitialAd", showIntertitialAd);
                            Log.d("WpUtil", "showIntertitialAd "+ showIntertitialAd);


                            // Reuses getMxInviteCount, which reads "MXInvite" from the
                            // now-activated config and falls back to the stored count if parsing
                            // fails.
                            int mxCountB4Invite = getMxInviteCount(activity);
                            NetUtils.saveIntSetting(activity, "mxCountB4Invite", mxCountB4Invite);

                            // These three store flags are saved boxed; any value the config cannot
                            // read as a boolean comes back false from getBoolean.
                            Boolean showAmazon = remoteConfig.getBoolean("ShowAmazonAds");
                            NetUtils.saveBooleanSetting(activity, "ShowAmazonAds", showAmazon );

                            Boolean disableAds = remoteConfig.getBoolean("DisableAllAds");
                            NetUtils.saveBooleanSetting(activity, "DisableAllAds", disableAds);

                            Boolean showFacebook = remoteConfig.getBoolean("ShowFacebookAds");
                            NetUtils.saveBooleanSetting(activity, "ShowFacebookAds", showFacebook);

                        } else {
                            // A failed fetch is silent unless showToasts is on; the local defaults
                            // stay in effect.
                            if (WpUtil.showToasts)
                                Toast.makeText(activity, "Fetch Failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Starts a one-off purchase for any SKU. On the Amazon path the outcome arrives through the
     * purchasing listener, and the returned RequestId is only logged.
     */
    public static void initiateGenericFeaturePurchase(Activity activity, String sku, BillingHelper purchaseHelper){

        Log.d("WpUtil", "initiateGenericFeaturePurchase(...) sku: "+sku);

        // A failure to start either path shows the generic purchase error alert; a null
        // purchaseHelper on the non-Amazon path does nothing.
        if (isAmazonApp){
            try{
                RequestId requestId = PurchasingService.purchase(sku);
                Log.d("WpUtil", "Purchase initiated with sku: " + sku + " requestId: " + requestId);
            }catch(Exception ex){
                NetUtils.showAlert(activity.getString(R.string.purchaseErrorMsg), activity);
            }
        }
        else{

            if (purchaseHelper != null) {
                try {
                    Log.d("WpUtil", "initiateGenericFeaturePurchase() Google sku: " + sku);
                    // The license preference key is the SKU plus "-license", which is the key
                    // showAllFeaturePurchase checks to mark the custom item as already purchased.
                    purchaseHelper.setLicenseKey(sku + "-license", true);
                    purchaseHelper.makePurchaseBySku(sku);
                } catch (Exception ex) {
                    NetUtils.showAlert(activity.getString(R.string.purchaseErrorMsg), activity);
                }
            }
        }

    }

    /**
     * Refuses to start when either the one-off music license or the music subscription is already
     * recorded, since both unlock the same sheets.
     */
    public static void initiateMusicLicensePurchase(Activity activity, String sku, BillingHelper purchaseHelper){

        if (NetUtils.getBooleanSetting(activity, "validMusicLicense", false) || NetUtils.getBooleanSetting(activity, "MusicSubscription", false) ){
            NetUtils.showAlert(activity.getString(R.string.sheetsAlreadyLicensed), activity);
            return;
        }

        // Amazon builds use the caller's SKU unchanged; the other branch first names
        // "validMusicLicense" as the key to record on success.
        if (isAmazonApp) {
            try {
                RequestId requestId = PurchasingService.purchase(sku);
                Log.d("WpUtil", "Purchase initiated with sku: " + sku + " requestId: " + requestId);
            } catch (Exception ex) {
                NetUtils.showAlert(activity.getString(R.string.purchaseErrorMsg), activity);
            }
        } else {
            if (purchaseHelper != null) {
                try {
                    // This key matches the check at the top of this method and the one that
                    // disables the sheet button in showAllFeaturePurchase.
                    purchaseHelper.setLicenseKey("validMusicLicense", true);
                    purchaseHelper.makePurchaseBySku(sku);
                } catch (Exception ex) {
                    NetUtils.showAlert(activity.getString(R.string.purchaseErrorMsg), activity);
                }
            }
        }
    }

    /**
     * Shares the already-licensed guard with initiateMusicLicensePurchase; both store paths buy
     * the SKU from the AmazonMusicMonthlySubsku resource.
     */
    public static void initiateMusicSubcriptionPurchase(Activity activity, BillingHelper purchaseHelper){

        if (NetUtils.getBooleanSetting(activity, "validMusicLicense", false) || NetUtils.getBooleanSetting(activity, "MusicSubscription", false) ){
            NetUtils.showAlert(activity.getString(R.string.sheetsAlreadyLicensed), activity);
            return;
        }

        if (isAmazonApp) {
            try {
                RequestId requestId = PurchasingService.purchase(activity.getString(R.string.AmazonMusicMonthlySubsku));
                Log.d("WpUtil", "initiateMusicSubcriptionPurchase() RequestId: " + requestId);
            } catch (Exception ex) {
                NetUtils.showAlert(activity.getString(R.string.purchaseErrorMsg), activity);
            }
        } else {
            if (purchaseHelper != null) {
                try {
                    // No license key is set before this purchase, unlike the one-off music license
                    // flow.
                    purchaseHelper.makePurchaseBySku(activity.getString(R.string.AmazonMusicMonthlySubsku));
                } catch (Exception ex) {
                    NetUtils.showAlert(activity.getString(R.string.purchaseErrorMsg), activity);
                }
            }
        }
    }

    /**
     * Amazon builds buy the SKU from the AmazonMonthlySubsku resource; other builds buy
     * BillingHelper.removeAdsSubscriptionSku, with no license key.
     */
    public static void initiateRemAdsYearlyPurchase(final Activity activity, final BillingHelper purchaseHelper){
        if (isAmazonApp) {
            try {
                RequestId requestId = PurchasingService.purchase(activity.getString(R.string.AmazonMonthlySubsku));
                Log.d("WpUtil", "initiateRemAdsYearlyPurchase() puchase initiated requestid: "+requestId);
            } catch (Exception ex) {
                NetUtils.showAlert(activity.getString(R.string.purchaseErrorMsg), activity);
            }
        } else {
            if (purchaseHelper != null) {
                try {
                    // Passes a null key with true, which clears any key left by an earlier
                    // purchase call on the same helper.
                    purchaseHelper.setLicenseKey(null, true);
                    purchaseHelper.makePurchaseBySku(BillingHelper.removeAdsSubscriptionSku);

                } catch (Exception ex) {
                    NetUtils.showAlert(activity.getString(R.string.purchaseErrorMsg), activity);
                }
            }
        }
    }

    /**
     * Refuses when hasRemoveAds was set from resources. Otherwise non-Amazon builds record the
     * result under "islicensed", the key both popups check to disable the remove-ads button.
     */
    public static void initiateRemoveAdsForEverPurchase(final Activity activity, final BillingHelper purchaseHelper){
        if (hasRemoveAds){
            NetUtils.showAlert(activity.getString(R.string.removeAdsAlreadyLicensed), activity);
        }
        else {
            if (isAmazonApp) {
                try {
                    RequestId requestId = PurchasingService.purchase(activity.getString(R.string.AmazonRemAdsSKU));
                    Log.d("WpUtil", "initiateRemoveAdsForEverPurchase() puchase initiated requestid: "+requestId);
                } catch (Exception ex) {
                    Log.d("WpUtil", "PurchasingService.purchase() failed: "+ex.toString());
                    NetUtils.showAlert(activity.getString(R.string.purchaseErrorMsg), activity);
                }
            }
            else{
                try {
                    if (purchaseHelper != null){
                        // With a null purchaseHelper, nothing runs and no alert is shown.
                        purchaseHelper.setLicenseKey("islicensed", true);
                        purchaseHelper.makePurchaseBySku(BillingHelper.removeAdsForeverSku);
                    }
                } catch (Exception ex) {
                    Log.d("WpUtil", "purchaseHelper.makePurchaseBySku " + ex.toString());
                    NetUtils.showAlert(activity.getString(R.string.purchaseErrorMsg), activity);
                }
            }
        }
    }

    /**
     * Builds and shows the full purchase popup with remove-ads, yearly remove-ads, sheet and sheet
     * subscription buttons. Prices come from preferences keyed by each SKU string, and stored
     * license flags switch owned items to the already-purchased label. Position comes from the
     * anchor view when given, else from location in dp.
     */
    public static void showAllFeaturePurchase(final Activity activity, View view, Point location, Point size, final BillingHelper purchaseHelper){

        // The padding is added to the dp sizes below before conversion, so it acts in dp: 90 on
        // extra-large screens, 10 elsewhere.
        int paddingInPx = NetUtils.isXLargeScreen(activity) ? 90 : 10;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.pop_feature_view, null, false);
        // The remove-ads row and divider are hidden unconditionally here; the btn1 click handler
        // is still attached further down.
        LinearLayout removeAdsRow = popupView.findViewById(R.id.removeAds);
        if (removeAdsRow != null)
            removeAdsRow.setVisibility(View.GONE);

        LinearLayout monthlyPurchaseRow = popupView.findViewById(R.id.monthlyPurchase);
        // The monthly row hides only when the hideMonthlySubscription resource reads "true",
        // ignoring case.
        if (monthlyPurchaseRow != null && activity.getString(R.string.hideMonthlySubscription).equalsIgnoreCase("true")){
            monthlyPurchaseRow.setVisibility(View.GONE);
        }
        LinearLayout dividerRow = popupView.findViewById(R.id.dividerRow);
        if (dividerRow != null) dividerRow.setVisibility(View.GONE);
        final Button btnRemoveAds = popupView.findViewById(R.id.btn1);
        Button btnRemAdsYearly = popupView.findViewById(R.id.btn3);
        Button btnClose = popupView.findViewById(R.id.btnClose);
        Button btnPremSheet = popupView.findViewById(R.id.btn2);
        Button btnPremSheetSub = popupView.findViewById(R.id.btn4);
        final Button btnCustomPurchase = popupView.findViewById(R.id.btn5);
        LinearLayout customPurchaseRow = popupView.findViewById(R.id.customPurchaseRow);

        // Each price is stored under its SKU string as the key. A found price gets a trailing
        // space, so "$1.99" becomes "$1.99 " ahead of the currencyOnce label; a missing price
        // leaves just the label.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String removeAdPrice = preferences.getString(activity.getString(R.string.AmazonRemAdsSKU), null);
        removeAdPrice = removeAdPrice != null ? (removeAdPrice + " ") : "";
        String yearlyAdPrice = preferences.getString( activity.getString(R.string.AmazonMonthlySubsku), null);
        yearlyAdPrice = yearlyAdPrice != null ? (yearlyAdPrice + " ") : "";
        String musicSheetPrice = preferences.getString(activity.getString(R.string.AmazonMusicSheetsSku), null);
        musicSheetPrice = musicSheetPrice != null ? (musicSheetPrice + " ") : "";

        String musicSheetSubPrice = preferences.getString(activity.getString(R.string.AmazonMusicMonthlySubsku), null);
        musicSheetSubPrice =  musicSheetSubPrice != null ? musicSheetSubPrice + " ": "";

        // The custom item shows its price, or the already-purchased label when the SKU plus
        // "-license" flag is set; only an unpurchased item gets a click handler.
        final String customSku = activity.getString(R.string.AmazonCustomPurchaseSku);
        String customPrice =  preferences.getString(customSku, null);
        if (customPrice != null){
            btnCustomPurchase.setText(customPrice + " "+ activity.getString(R.string.currencyOnce));
            if (preferences.getBoolean(customSku+"-license", false)){
                btnCustomPurchase.setText(activity.getString(R.string.alreadyPurchased));
            }else {
                btnCustomPurchase.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initiateGenericFeaturePurchase(activity, customSku, purchaseHelper);

                    }
                });
            }
        }else{
            // hide if we don't have any price to show
            customPurchaseRow.setVisibility(View.GONE);
        }


        // hide premium sheets row for now
        Log.d("WpUtil", "showAllFeaturePurchase() for now Turn OFF MusicSheet purchases");
        // Runs after the branch above, so the custom row ends up hidden whether or not a price was
        // found.
        customPurchaseRow.setVisibility(View.GONE);

        // Labels are set here for all four buttons, then overwritten below for any item whose
        // license flag is stored.
        btnRemoveAds.setText(removeAdPrice + activity.getString(R.string.currencyOnce));
        btnRemAdsYearly.setText(yearlyAdPrice + activity.getString(R.string.currencyOnce));
        btnPremSheet.setText(musicSheetPrice + activity.getString(R.string.currencyOnce));
        btnPremSheetSub.setText(musicSheetSubPrice + activity.getString(R.string.currencyOnce));

        // Check if licensed
        if (preferences.contains("islicensed") && preferences.getBoolean("islicensed", false)){
            // A lifetime remove-ads license also disables the yearly button, but its label stays
            // the price unless adsSubscription is set too.
            btnRemoveAds.setText(activity.getString(R.string.alreadyPurchased));
            btnRemoveAds.setEnabled(false);
            btnRemAdsYearly.setEnabled(false);
        }

        // contains() plus getBoolean(false) gives the same result as getBoolean alone: a missing
        // key counts as not subscribed.
        if (preferences.contains("adsSubscription") && preferences.getBoolean("adsSubscription", false)){
            btnRemAdsYearly.setText(activity.getString(R.string.alreadyPurchased));
            btnRemAdsYearly.setEnabled(false);
        }

        if (preferences.getBoolean("MusicSubscription", false)){
            btnPremSheetSub.setText(activity.getString(R.string.alreadyPurchased));
            btnPremSheetSub.setEnabled(false);
        }
        if (preferences.getBoolean("validMusicLicense", false)){
            btnPremSheet.setText(activity.getString(R.string.alreadyPurchased));
            btnPremSheet.setEnabled(false);
        }


        // With an anchor view, getLocationOnScreen fills the array with its on-screen pixel
        // position. Otherwise location is treated as dp, defaulting to (20, 75) dp, and converted
        // to pixels.
        int[] popupCoordinates = new int[2];
        if (view != null){
            view.getLocationOnScreen(popupCoordinates);
            Log.d("WpUtil", "Got from view X: " + popupCoordinates[0]);  // X-coordinate
            Log.d("WpUtil", "Got from view Y: " + popupCoordinates[1]);
        }
        else {
            popupCoordinates[0] = NetUtils.dpToPx(activity, (location != null) ? location.x : 20);
            popupCoordinates[1] = NetUtils.dpToPx(activity, (location != null) ? location.y : 75);
            Log.d("WpUtil", "X: " + popupCoordinates[0]);
            Log.d("WpUtil", "Y: " + popupCoordinates[1]);
        }
        // Example: with no size on a normal screen the popup is 306 by 380 dp; at density 2.0
        // dpToPx gives 612 by 760 px.
        int w = NetUtils.dpToPx(activity, (size != null) ? size.x + paddingInPx : 296 + paddingInPx);

        int h =  NetUtils.dpToPx(activity, (size != null) ? size.y + paddingInPx : 370 + paddingInPx);

        Log.d("WpUtil", "w: "+ w + "  h:"+ h);

        //instantiate popup window
        final PopupWindow popupWindow = new PopupWindow(popupView, w, h, true);

        //display the popup window
        popupWindow.setFocusable(true);
        // Outside touches, together with the background drawable set next, let a tap outside the
        // popup dismiss it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.popupwindow_bg));
        popupWindow.setAnimationStyle(R.style.PauseDialogAnimation);


        // Without an anchor, the inflated popup view itself is passed as the parent for
        // showAtLocation.
        if (view != null)
            popupWindow.showAtLocation(view, Gravity.TOP, popupCoordinates[0], popupCoordinates[1] );
        else
            popupWindow.showAtLocation(popupView, Gravity.TOP, popupCoordinates[0], popupCoordinates[1]);

        // Handlers are attached after the popup is shown; they capture the final activity and
        // helper passed in.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        // Disabled buttons get handlers too, but setEnabled(false) stops clicks from reaching
        // them.
        btnRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initiateRemoveAdsForEverPurchase(activity, purchaseHelper);
            }
        });

        btnRemAdsYearly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initiateRemAdsYearlyPurchase(activity, purchaseHelper);
            }
        });

        btnPremSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initiateMusicLicensePurchase(activity, activity.getString(R.string.AmazonMusicSheetsSku), purchaseHelper);
            }
        });

        btnPremSheetSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initiateMusicSubcriptionPurchase(activity, purchaseHelper);
            }
        });

    }

    /**
     * This version removes the support for Music Sheets
     */
    public static void showFeaturePurchaseCompact(final Activity activity, View view, Point location, Point size, final BillingHelper purchaseHelper){

        // The popup has only the remove-ads and yearly remove-ads buttons, reading prices through
        // NetUtils.getStringSetting rather than the preferences object. Positioning and sizing
        // follow the same rules as showAllFeaturePurchase.
        int paddingInPx = NetUtils.isXLargeScreen(activity) ? 90 : 10;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Uses the pop_feature_view2 layout, which must contain btn1, btn3 and btnClose.
        View popupView = inflater.inflate(R.layout.pop_feature_view2, null, false);

        LinearLayout removeAdsRow = popupView.findViewById(R.id.removeAds);

        if (removeAdsRow != null){

            String hideMonthlyConf = activity.getString(R.string.hideMonthlySubscription);

            // Amazon builds always lose this row, and other builds lose it when
            // hideMonthlySubscription reads "true".
            if (isAmazonApp || hideMonthlyConf.equalsIgnoreCase("true")) {
                removeAdsRow.setVisibility(View.GONE);
            }
        }


        final Button btnRemoveAds = popupView.findViewById(R.id.btn1);
        Button btnRemAdsYearly = popupView.findViewById(R.id.btn3);
        Button btnClose = popupView.findViewById(R.id.btnClose);
        // Same price rule as the full popup: "$1.99" becomes "$1.99 " plus the currencyOnce label,
        // and a missing price leaves the label alone.
        String removeAdSku = activity.getString(R.string.AmazonRemAdsSKU);
        String removeAdPrice = NetUtils.getStringSetting(activity, removeAdSku, null);
        removeAdPrice = removeAdPrice != null ? (removeAdPrice + " ") : "";

        String yearlyAdSku  = activity.getString(R.string.AmazonMonthlySubsku);
        String yearlyAdPrice = NetUtils.getStringSetting(activity, yearlyAdSku, null);
        yearlyAdPrice = yearlyAdPrice != null ? (yearlyAdPrice + " ") : "";

        btnRemoveAds.setText(removeAdPrice + activity.getString(R.string.currencyOnce));
        btnRemAdsYearly.setText(yearlyAdPrice + activity.getString(R.string.currencyOnce));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        // Check if licensed
        if (preferences.contains("islicensed") && preferences.getBoolean("islicensed", false)){
            btnRemoveAds.setText(activity.getString(R.string.alreadyPurchased));
            btnRemoveAds.setEnabled(false);
        }

        // Unlike the full popup, a lifetime license here disables only btn1; the yearly button
        // stays active unless adsSubscription is also set.
        if (preferences.contains("adsSubscription") && preferences.getBoolean("adsSubscription", false)){
            btnRemAdsYearly.setText(activity.getString(R.string.alreadyPurchased));
            btnRemAdsYearly.setEnabled(false);
        }


        // Anchor position when a view is given, else location in dp with (20, 75) as default,
        // converted to pixels.
        int[] popupCoordinates = new int[2];
        if (view != null){
            view.getLocationOnScreen(popupCoordinates);
            Log.d("WpUtil", "Got from view X: " + popupCoordinates[0]);  // X-coordinate
            Log.d("WpUtil", "Got from view Y: " + popupCoordinates[1]);
        }
        else {
            popupCoordinates[0] = NetUtils.dpToPx(activity, (location != null) ? location.x : 20);
            popupCoordinates[1] = NetUtils.dpToPx(activity, (location != null) ? location.y : 75);
            Log.d("WpUtil", "X: " + popupCoordinates[0]);
            Log.d("WpUtil", "Y: " + popupCoordinates[1]);
        }
        // Sizes default to 296 by 370 dp plus 90 or 10 dp of padding, converted to pixels after
        // the padding is added.
        int w = NetUtils.dpToPx(activity, (size != null) ? size.x + paddingInPx : 296 + paddingInPx);

        int h =  NetUtils.dpToPx(activity, (size != null) ? size.y + paddingInPx : 370 + paddingInPx);

        //instantiate popup window
        final PopupWindow popupWindow = new PopupWindow(popupView, w, h, true);

        //display the popup window
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.popupwindow_bg));
        popupWindow.setAnimationStyle(R.style.PauseDialogAnimation);


        // Same anchor rule as the full popup: the given view, or the inflated popup view when none
        // is given.
        if (view != null)
            popupWindow.showAtLocation(view, Gravity.TOP, popupCoordinates[0], popupCoordinates[1] );
        else
            popupWindow.showAtLocation(popupView, Gravity.TOP, popupCoordinates[0], popupCoordinates[1]);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        // Both purchase buttons call the same helpers as the full popup, so their guards and
        // license keys apply unchanged.
        btnRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initiateRemoveAdsForEverPurchase(activity, purchaseHelper);
            }
        });

        btnRemAdsYearly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initiateRemAdsYearlyPurchase(activity, purchaseHelper);
            }
        });

    }

    // Sheets are downloaded into the sheetFld folder
    public void checkAndDownloadSheets(File sdcard, ArrayList<PraiseItem> items, boolean replaceExisting){

        // A non-null sdcard is used as given, with no space check and no folder creation; only a
        // null sdcard sets up sheetFld below.
        File sFolder = sdcard;
        boolean hasSpace = false;

        // this handler is from the calling activity
        if (sFolder == null) {
            // Uses the handler stored by the two-argument constructor, which is null if the
            // one-argument constructor was used.
            StorageSpaceChecker ch = new StorageSpaceChecker(activity, handler);

            // Requires 400 MiB free (419,430,400 bytes, within int range) on whichever storage is
            // chosen; external storage is preferred when writable.
            if (NetUtils.isExternalStorageWritable(activity)) {
                sFolder = NetUtils.getExternalFile(activity,"sheetFld");
                hasSpace = ch.hasSpaceExternal(400 * 1024 * 1024); // 400 Megabyte
            } else {
                sFolder = activity.getDir("sheetFld", Context.MODE_PRIVATE);
                hasSpace = ch.hasSpaceInternal(400 * 1024 * 1024); // 400 Megabyte
            }

            // mkdir creates only the last folder level, and its result is not checked.
            if (!sFolder.exists())
                sFolder.mkdir();
            // Not enough space ends the method before any item is looked at.
            if (!hasSpace){
                Log.d("WpUtil","checkAndDownloadSheets() Not enough space for download existing");
                if (showToasts)
                    Toast.makeText(activity, "Not enough space to download resources", Toast.LENGTH_LONG).show();

                return;
            }
        }

        Log.d("WpUtil", "checkAndDownloadSheets() Folder found in: " + sFolder.getAbsolutePath());

        // Set by any item with a zipUrl; then no item falls back to images, even items that lack a
        // zipUrl.
        boolean foundZipEncrypted = false;

        ArrayList<String> downloadLinks = new ArrayList<String>();

        for (PraiseItem item : items)
        {

            // Items without a zipUrl are only logged here and are skipped in this loop.
            if (item.zipUrl != null) {
                foundZipEncrypted = true;

                // A bare name such as "x.zip" is prefixed with the jpgzip base URL. The item's
                // zipUrl field is rewritten in place, so the caller's list sees the full URL
                // afterwards.
                if (!item.zipUrl.startsWith("http")){
                    item.zipUrl = "https://apps.vendor.example/jpgzip/"+item.zipUrl;
                    Log.d("WpUtil", "zipUrl rebuilt: "+ item.zipUrl );
                }

                // The file name is everything after the last slash of the URL, for example
                // "x.zip".
                String encryptedFileName = NetUtils.substringAfterLast(item.zipUrl, "/");
                // Spaces in settingKey become underscores: "My Song" is stored as "My_Song" with
                // the zip file name as its value, so later code can find the file by song. A null
                // settingKey throws here.
                String key = item.settingKey.replaceAll(" ", "_");
                Log.d("WpUtil", "checkAndDownloadSheets()Saving zip setting key: " + key + " value: " + encryptedFileName);
                NetUtils.saveStringSetting(activity, key, encryptedFileName);

                // The zip is checked at sFolder plus the file name; this is the same path the
                // single-link download below writes to.
                String fileFullPath = sFolder.getAbsolutePath() + System.getProperty("file.separator") + encryptedFileName;

                Log.d("WpUtil", fileFullPath);

                File tempFile = new File(fileFullPath);

                // Replacing deletes any existing file and always queues the link; otherwise a link
                // is queued only when its file is missing. A failed delete is ignored, and the
                // link is still queued.
                if (replaceExisting) {
                    if (tempFile.exists()) {
                        try {
                            tempFile.delete();
                        } catch (Exception ex) {

                        }
                    }
                    downloadLinks.add(item.zipUrl);
                }
                else{ // if its not replacing the download, we need add this link only if it doesnt exist
                    if (!tempFile.exists()){
                        downloadLinks.add(item.zipUrl);
                    }
                }
            }
            else{
                Log.d("WpUtil", "zpUrl cannot be null");
            }

        }


        // no encrypted zip found, fall back to jpg/png sheets
        if (!foundZipEncrypted) {
            // Image mode: only sheetImage values ending in ".jpg" or ".png" are queued; other
            // extensions and nulls are skipped.
            Log.d("WpUtil", "No encrypted zipfile is found so Let's go for jpg, or png " + items.size());

            // Runs over every item again, so each qualifying image is queued with no check for an
            // existing file.
            for (PraiseItem item : items) {
                if (item.sheetImage != null && (item.sheetImage.endsWith(".jpg") || item.sheetImage.endsWith(".png")) ) {
                    Log.d("WpUtil","sheetUrl: "+item.sheetImage);
                    // A sheetImage containing a slash after its first character is queued as it is.
                    // A bare name such as "x.jpg" is prefixed with the pdf_images base. A leading
                    // slash gives index 0, so it takes the prefix branch.
                    if (item.sheetImage.indexOf("/") > 0) {
                        // means it have some more path inside
                        downloadLinks.add(item.sheetImage);
                    }
                    else {
                        String fileName = "https://apps.vendor.example/pdf_images/" + item.sheetImage;

                        downloadLinks.add(fileName);
                    }
                }
            }
        }

        EzDownloadManager dObject = null;

        // Several links use the constructor that takes the sheetFld folder name. Exactly one link
        // uses a full target path, and no links means nothing to download.
        if (downloadLinks.size() > 1) {
            Log.d("WpUtil", "Found " + downloadLinks.size() + " to download, initializing EzDownloadManager");
            dObject = new EzDownloadManager(activity, "sheetFld", downloadLinks);
        } else if (downloadLinks.size() == 1) {
            // The log title comes from the first item, which is not necessarily the item that
            // produced the single link.
            PraiseItem item = items.get(0);
            String link = downloadLinks.get(0);
            Log.d("WpUtil", "Preparing EzDownloadManager for " + item.title + " download....");
            // Example: link ".../jpgzip/x.zip" saves to sFolder plus "/x.zip", matching the
            // existence check above.
            String fileName = sFolder.getAbsolutePath() + System.getProperty("file.separator") + NetUtils.substringAfterLast(link, "/");
            dObject = new EzDownloadManager(activity, link, fileName);

        }

        // Reached when no link was queued, for instance when every zip already exists and
        // replaceExisting is false.
        if (dObject == null) {
            Log.d("WpUtil", "d object EzDownloadManager cannot be null : ");
            return;
        }

        // The notification, handler and listener are set before start, so they are in place for
        // the whole download.
        dObject.showNotification(true, activity.getString(R.string.downloadNotifMsg));

        dObject.setHandler(handler);

        // onFinished always shows the completed toast; onError shows details only when showToasts
        // is on, otherwise it only logs. The download starts right after this call.
        dObject.setListener(new EzDownloadManager.Listener() {
            @Override
            public void onFinished(String fileName) {

                Toast.makeText(activity, activity.getString(R.string.downloadCompleted),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String path, String errorMessage) {

                Log.d("WpUtil", "DownloadError() url: " + path);

                if (WpUtil.showToasts){
                    Toast.makeText(activity, "Download Error : " + path + " error msg: " + errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        });

        // finally start downloading
        dObject.start();
    }



}
