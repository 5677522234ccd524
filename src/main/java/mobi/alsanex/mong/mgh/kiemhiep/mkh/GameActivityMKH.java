/*
 * Hosts a native game in a portrait activity: onCreate loads the native library, sets up the GL
 * view, and pause and resume go to the native renderer and sound. Google in-app billing is set up
 * at creation. Once setup succeeds, an inventory query consumes every listed product still owned.
 * StartPay runs purchases on the main-thread handler, and each successful purchase is consumed
 * before its token and order id reach native code. Facebook login results come back through
 * onActivityResult into the static CallbackManager. The static mContext, mHandler, mHelper and
 * callbackManager are set in onCreate, so StartPay and FBLogin depend on it having run.
 */
package mobi.alsanex.mong.mgh.kiemhiep.mkh;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.android.trivialdrive.util.IabHelper;
import com.android.trivialdrive.util.IabHelper.IabAsyncInProgressException;
import com.android.trivialdrive.util.IabResult;
import com.android.trivialdrive.util.Inventory;
import com.android.trivialdrive.util.Purchase;
import com.ixtaren.GameActivity;
import com.ixtaren.GameGLSurfaceView;
import com.ixtaren.GameRender;
import com.ixtaren.SoundManager;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class GameActivityMKH extends GameActivity implements Runnable {

    /**
     * Handles the end of a purchase. A failure goes to native code at once. A success is consumed
     * first, so the product can be bought again, and the native success callback fires only after
     * consumption succeeds.
     */
    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result,
                                          Purchase purchase) {

            Log.d("IAB", "IAB test purchase: " + purchase);

            if (result.isFailure()) {
                Log.d("IAB", "IAB test Error purchasing: " + result);
                nativeOnGoogleIABFail();
                return;
            }
            Log.d("IAB", "IAB test onIabPurchaseFinished");
            try {
                // If another billing operation is still running, the consume is dropped and only a
                // stack trace is printed. The purchase stays owned until an inventory pass at a
                // later setup consumes it, if its id is in productIDs.
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } catch (IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shared by the purchase flow and the startup inventory pass. Only a successful consume grants
     * the item, passing the purchase token and order id to native code. A failed consume is only
     * logged.
     */
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d("IAB", "Consumption finished. Purchase: " + purchase
                    + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null)
                return;

            if (result.isSuccess()) {
                Log.d("IAB", "Consumption successful. Provisioning.");
                nativeOnGoogleIABSuccess(purchase.getToken(), purchase.getOrderId());
            }
        }
    };
    /**
     * Cleared only when billing setup fails, and then StartPay returns silently. It starts true,
     * so a purchase requested while setup is still pending is not blocked by this flag.
     */
    private static boolean GOOGLE_IAB_IS_OK = true;
    private static IabHelper mHelper = null;
    /**
     * Only these ids are checked and consumed by the startup inventory pass. StartPay accepts any
     * product id from its caller.
     */
    private static String[] productIDs = { "mobi.mkh.mong.kiemhiepo.cutefighter_gold_01",
            "mobi.mkh.mong.kiemhiepo.cutefighter_gold_02",
            "mobi.mkh.mong.kiemhiepo.cutefighter_gold_03",
            "mobi.mkh.mong.kiemhiepo.cutefighter_gold_04",
            "mobi.mkh.mong.kiemhiepo.cutefighter_gold_05" };
    /**
     * Set in onCreate. It is the context for IabHelper, the purchase flow and the Facebook login.
     */
    public static GameActivityMKH mContext;
    public static Handler mHandler;
    /**
     * Runs after billing setup succeeds. For each id in productIDs that still has an owned
     * purchase, it starts a consume, so purchases not consumed in an earlier run still reach
     * native code as successes.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            System.out.print("Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null)
                return;

            // Is it a failure?
            if (result.isFailure()) {
                System.out.print("Failed to query inventory: " + result);
                return;
            }

            System.out.print("Query inventory was successful.");

            // Consume every product we still own.
            for (int i = 0; i < productIDs.length; i++) {
                // getPurchase returns null for products the inventory does not hold, and those are
                // skipped.
                Purchase purchase = inventory.getPurchase(productIDs[i]);
                if (purchase != null) {
                    Log.d("IAB", "We have : " + productIDs[i]
                            + " . Consuming it.");

                    try {
                        mHelper.consumeAsync(
                                inventory.getPurchase(productIDs[i]),
                                mConsumeFinishedListener);
                    } catch (IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
            }
            System.out.print("Initial inventory query finished; enabling main UI.");
        }
    };
    GameGLSurfaceView mGLView;
    /**
     * Static so that login results passed in by onActivityResult reach the callback registered in
     * onCreate, even when the login was started from the static FBLogin.
     */
    public static CallbackManager callbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // channelId, app, isSupportEs2 and isGameRunning are fields inherited from GameActivity.
        channelId = 0;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the high 16 bits, so 0x20000 is OpenGL ES 2.0.
        // A device reporting 0x30000 (ES 3.0) also passes.
        isSupportEs2 = info.reqGlEsVersion >= 0x20000;
        // Loaded before any native method declared here or in GameRender can be called.
        System.loadLibrary("TTMX");
        initPackageInfo();
        // Runs this object's run() on a new thread, alongside the rest of onCreate.
        new Thread(this).start();
        initPaths(getPath());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.main);
        mGLView = findViewById(R.id.glView);
        GameGLSurfaceView.mainView
                .setTextField(findViewById(R.id.textField));
        mGLView.setVisibility(View.VISIBLE);
        // Created during onCreate on the main thread, so runnables posted by StartPay run there
        // whichever thread calls StartPay.
        mHandler = new Handler();
        // Must be set before GoogleIapSetup, which hands mContext to IabHelper.
        mContext = this;

        GoogleIapSetup();


        callbackManager = CallbackManager.Factory.create();

        // Only a successful login is forwarded, with user id and token. Cancel and error give
        // native code no callback at all.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        nativeFBLoginSuccess(loginResult.getAccessToken().getUserId(), loginResult.getAccessToken().getToken());

                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });


    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams lparams) {
        super.onWindowAttributesChanged(lparams);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Sound restarts on any focus change while the game is running. isGameRunning is false
        // between onPause and onResume, which keeps sound paused then.
        if (isGameRunning)
            SoundManager.OnResume();
    }


    protected void onPause() {
        // Cleared first, so a focus change during pausing does not resume sound.
        isGameRunning = false;
        super.onPause();
        GameRender.nativeOnPause();
        SoundManager.OnPause();
    }

    /**
     * Returns true while the keyguard restricts input, that is, while the screen is locked.
     */
    public static final boolean isScreenLocked(Context c) {
        KeyguardManager myKM = (KeyguardManager) c
                .getSystemService(Context.KEYGUARD_SERVICE);
        return myKM.inKeyguardRestrictedInputMode();
    }

    protected void onResume() {
        isGameRunning = true;
        super.onResume();
        GameRender.nativeOnResume();
    }

    protected void onStop() {
        super.onStop();
        // Only clears the flag. The native pause already happened in onPause.
        isGameRunning = false;
    }

    protected void onDestroy() {
        super.onDestroy();


        // dispose throws if an async billing operation is in progress. mHelper is set to null
        // either way, so any billing callback arriving later sees null and returns early.
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
        mHelper = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle the back button
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // The exit dialog appears only when nativeShowLastWindow returns true. The back press
            // is consumed in both cases, so back never reaches the base class.
            if (nativeShowLastWindow()) {
                new AlertDialog.Builder(app)
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle("Exit Game")
                        .setMessage("Are you sure you want to exit?")
                        .setNegativeButton("cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                    }
                                })
                        .setPositiveButton("confirm",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                        android.os.Process
                                                .killProcess(android.os.Process
                                                        .myPid());
                                        finish();
                                    }
                                }).show();
            }


            return true;

        } else {

            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        // Every result goes to the Facebook callback manager first. IabHelper then claims the
        // results for its purchase request (10001, set in StartPay).
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (mHelper == null)
            return;
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            Log.d("IAP", "onActivityResult handled by IABUtil.1");
            // Results IabHelper does not claim go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("IAP", "onActivityResult handled by IABUtil.2");
        }
    }

    /**
     * Setup is asynchronous. Its callback sets GOOGLE_IAB_IS_OK and, on success, starts the
     * inventory query that consumes owned products.
     */
    private void GoogleIapSetup() {

        mHelper = new IabHelper(
                mContext,
                "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    GOOGLE_IAB_IS_OK = false;
                    System.out
                            .print("Problem setting up In-app Billing: "
                                    + result);
                    return;
                }
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null)
                    return;

                // IAB is fully set up. Now, let's get an inventory of
                // stuff we own.
                GOOGLE_IAB_IS_OK = true;

                System.out.print("Setup successful. Querying inventory.");
                try {
                    // Throws if another billing operation is already running. The inventory pass
                    // is then skipped for this run.
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Can be called from any thread because the work is posted to mHandler. Request code 10001 is
     * what onActivityResult routes to IabHelper, and orderid is passed as the purchase's extra
     * data string.
     */
    public static void StartPay(final String orderid, final String product_id)
    {

        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // After a failed setup this returns without calling either native callback, so
                    // native code hears nothing about the request.
                    if (!GOOGLE_IAB_IS_OK)
                        return;
                    Log.d("IAB", "StartPay.");
                    mHelper.launchPurchaseFlow(mContext, product_id, 10001,
                            mPurchaseFinishedListener, orderid);
                } catch (IabAsyncInProgressException e1)
                {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * A current, unexpired token is reported to native code at once. Otherwise the login screen
     * opens, and its result arrives later through onActivityResult and the callback registered in
     * onCreate.
     */
    public static void FBLogin() {

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if(!isLoggedIn) {

            Log.d("FBLogin", "FBLogin ..... ");
            LoginManager.getInstance().logInWithReadPermissions(
                    mContext,
                    Arrays.asList("public_profile"));

        }else
        {
            nativeFBLoginSuccess(accessToken.getUserId(), accessToken.getToken());
        }

    }



    /**
     * Empty. Calls have no effect.
     */
    public static void RecordGameRoleInfo(String roleId,
                                          String roleName, String serverId, String userlevel)
    {
    }

    /**
     * These three are implemented in the native library loaded in onCreate. Billing and login
     * callbacks call them from Java.
     */
    public static native void nativeOnGoogleIABSuccess(String token, String orderId);
    public static native void nativeOnGoogleIABFail();
    public static native void nativeFBLoginSuccess(String userid, String token);

    /**
     * This and the tracking methods below have empty bodies and do nothing when called.
     */
    public static void trackingDownLoadBegin()
    {

    }

    public static void trackingDownLoadEnd()
    {

    }

    public static void trackingLoginFirst()
    {

    }

    public static void trackingTouturialStart()
    {

    }

    public static void trackingTouturialEnd()
    {

    }

    public static void trackingCreateRole(String userId, String roleName,
                                          String serverId)
    {

    }

    public static void trackingLevelUp(String duration, String value,
                                       String type)
    {

    }
}
