/*
 * Hosts the game activity and serves as the Java side of a bridge to native code. Static entry
 * points wrap each request in a Message whose arg1 selects a branch in mHandler. That handler runs
 * on the thread that built it in onCreate and starts sign-in, Facebook, store and web-view flows.
 * Results come back through onActivityResult and the sign-in callbacks and are passed to native
 * code through the static native methods. Payment and product-list results wait in TofAsyncTask
 * until the activity is resumed before they reach native code. All of this shares static state, so
 * the static entry points must not be called before onCreate has set mContext and mHandler.
 */
package com.veldevik.games.TOF;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.facebook.Session;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.veldevik.games.TOF.manager.CustomDialog;
import com.veldevik.games.TOF.manager.Debug;
import com.veldevik.games.TOF.manager.FacebookActivity;
import com.veldevik.games.TOF.manager.InApp_Google;
import com.veldevik.games.TOF.manager.InApp_Nstore;
import com.veldevik.games.TOF.manager.InApp_Tstore;
import com.veldevik.games.TOF.manager.Manager_Util;
import com.veldevik.games.TOF.manager.StaticSet;
import com.veldevik.games.TOF.manager.plugins.gpgs.BaseGameActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TOF extends BaseGameActivity {
    /**
     * Static reference to the running activity. init sets it, and the handler, the callbacks and
     * the static helpers cast it back to TOF to reach the sign-in helper and its API client.
     */
    private static Context mContext = null;
    private GoogleApiClient mGoogleApiClient = null;
    WebView mWebView = null;
    /**
     * Created in onCreate, after init. Until then it is null, so any static entry point called
     * before onCreate fails when it calls sendMessage.
     */
    private static Handler mHandler;

    /**
     * Only one of these three billing helpers is ever built, by init. Because the market type is
     * the fixed string "MARKET", init builds only mInAppGoogle and leaves the other two null.
     */
    private static InApp_Google mInAppGoogle = null;
    private static InApp_Tstore mInAppTstore = null;
    private static InApp_Nstore mInAppNstore = null;

    /**
     * Set by checkPackage once a running process matches the check list. It is never cleared, and
     * it blocks the web-view, Facebook-login and GPGS-login branches of the handler.
     */
    private static boolean mIsDisapprovalPackage = false;
    // Read by TofAsyncTask on a background thread, so every write must be seen there.
    private static volatile boolean mIsResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each lifecycle log passes an empty string, so Debug.Log is expected to add its own
        // context.
        Debug.Log("");
        
        // init must run first: it sets mContext, which the handler and checkPackage both read.
        init();
        
        // Built without a Looper argument, so it binds to the looper of the thread running
        // onCreate. Messages posted from any thread are therefore handled on that thread, where
        // showing dialogs and starting activities is allowed.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String url = "";

                // arg1 selects the action. Extra parameters travel in the Message bundle under the
                // keys that the matching static entry point writes.
                switch (msg.arg1) {
                    // Sent by checkPackage. The dialog cannot be cancelled, and its only button
                    // sends the task back, finishes the activity and kills this process.
                    case 0: // disallowed package is running
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(getResources().getString(R.string.text1))
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.text7), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The order matters: the task moves to the background and
                                        // the activity finishes before killProcess ends the
                                        // process outright. Nothing after killProcess runs.
                                        moveTaskToBack(true);
                                        finish();
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                        break;
                    
                    case 1: // show web view
                        // The URL comes from showWebView. No dialog is shown once a disallowed
                        // package has been found.
                        if(mIsDisapprovalPackage == false) {
                            url = msg.getData().getString("url");
                            CustomDialog dialog = new CustomDialog(mContext);
                            dialog.show();
                            dialog.showWebView(url);
                        }
                        break;

                    case 4: // GPGS login
                        Debug.Log("HANDLER_SHOW_GPGS_LOGIN");
                        // The value 1 asks for a login whose result goes to native code, under
                        // request 10006. If the player is already signed in, nothing is started
                        // and no callback fires. Any other value always starts sign-in under
                        // 10007, even when the player is already signed in.
                        if(mIsDisapprovalPackage == false) {
                            int isTOFLogin = msg.getData().getInt("isTOFLogin");
                            if (isTOFLogin == 1) {
                                if (!((TOF) mContext).isSignedIn()) {
                                    ((TOF) mContext).beginUserInitiatedSignIn(10006);
                                }
                            } else {
                                ((TOF) mContext).beginUserInitiatedSignIn(10007);
                            }

                        }
                        break;
                        
                    case 3: // Facebook login
                        Debug.Log("HANDLER_SHOW_FACEBOOK_LOGIN");
                        // FacebookActivity gets its request code both as an extra and as the
                        // result code, so onActivityResult can read back the id it returns under
                        // 10003.
                        if(mIsDisapprovalPackage == false) {
                            Intent intent = new Intent(mContext, FacebookActivity.class);
                            intent.putExtra("requestCode", 10003);
                            startActivityForResult(intent, 10003);
                        }
                        break;
                        
                    case 60: // show GPGS achievements
                        Debug.Log("HANDLER_REQUEST_GPGS_SHOW_ACHIEVEMENT");
                        // Shows the list at once when signed in. Otherwise it starts sign-in under
                        // 10008, and onSignInSucceeded opens the same list when sign-in ends.
                        // Unlike login, this branch ignores mIsDisapprovalPackage.
                        if (((TOF) mContext).isSignedIn()) {
                            startActivityForResult(Games.Achievements.getAchievementsIntent(((TOF) mContext).getApiClient()), 10008);
                        }
                        else {
                            ((TOF) mContext).beginUserInitiatedSignIn(10008);
                        }
                        break;
                        
                    case 61: // unlock GPGS achievement
                        // The achievement ID is stored before the sign-in check because a sign-in
                        // started under 10009 completes later, and onSignInSucceeded then reads
                        // the ID back through getAchievementID.
                        Debug.Log("HANDLER_REQUEST_GPGS_RELEASE_ACHIEVEMENT");
                        ((TOF) mContext).setAchievementID(msg.getData().getString("achievementID"));
                        if (((TOF) mContext).isSignedIn()) {
                            Games.Achievements.unlock(((TOF) mContext).getApiClient(), ((TOF) mContext).getAchievementID());
                        }
                        else {
                            ((TOF) mContext).beginUserInitiatedSignIn(10009);
                        }
                        break;
                        
                    case 50: // share badge on Facebook
                        // The badge fields are forwarded as extras. onActivityResult under 10004
                        // shows the message that FacebookActivity returns, if any.
                        int badgeNo = msg.getData().getInt("badgeNo");
                        String badgeTitle = msg.getData().getString("badgeTitle");
                        Intent intent = new Intent(mContext, FacebookActivity.class);
                        intent.putExtra("requestCode", 10004);
                        intent.putExtra("badgeNo", badgeNo);
                        intent.putExtra("badgeTitle", badgeTitle);
                        startActivityForResult(intent, 10004);
                        break;
                        
                    case 51: // share code on Facebook
                        // Works like the badge share, but under 10005 with an image URL and a
                        // code.
                        String imageUrl = msg.getData().getString("imgUrl");
                        String code = msg.getData().getString("code");
                        Intent intentCode = new Intent(mContext, FacebookActivity.class);
                        intentCode.putExtra("requestCode", 10005);
                        intentCode.putExtra("imgUrl", imageUrl);
                        intentCode.putExtra("code", code);
                        startActivityForResult(intentCode, 10005);
                        break;
                        
                    case 10: // open store page for a new version
                        // The left side is the fixed string "MARKET", so only the first branch
                        // matches. It sets url, and the shared block after the switch then opens
                        // it.
                        if ("MARKET".equalsIgnoreCase("market")) {
                            url = "market://details?id=com.veldevik.games.TOF";
                            Debug.Log("Handler >> market");
                        } else if ("MARKET".equalsIgnoreCase("tstore")) {
                            Debug.Log("Handler >> tstore");

                            PackageManager pm = getPackageManager();
                            List<ApplicationInfo> appList = pm.getInstalledApplications(0);

                            boolean isInstalled = false;
                            int nSize = appList.size();
                            for (int i = 0; i < nSize; i++) {
                                ApplicationInfo app = appList.get(i);
                                // A substring match is used, so any installed package whose name
                                // contains this string counts as the store app.
                                if (app.packageName.indexOf("com.skt.skaf.A000Z00040") != -1) {
                                    isInstalled = true;
                                    break;
                                }
                            }

                            // When the store app is found, it is launched directly and url stays
                            // empty. The shared block after the switch then opens nothing.
                            if (isInstalled) {
                                Intent i = new Intent();
                                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                i.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
                                i.setAction("COLLAB_ACTION");
                                i.putExtra("com.skt.skaf.COL.URI", ("PRODUCT_VIEW/" + "0000670729" + "/" + "0").getBytes());
                                i.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
                                startActivity(i);
                            } else {
                                url = "http://tsto.re/" + "0000670729";
                            }
                        } else if ("MARKET".equalsIgnoreCase("nstore")) {
                            Debug.Log("Handler >> nstore");
                            url = "http://m.nstore.naver.com/appstore/web/detail.nhn?productNo=" + "1632399";
                        } else {
                            url = "New Version Download Error!!";
                        }
                        break;
                        
                    case 11: // open store review page
                        // The same store choice as the new-version branch. Only the product path
                        // differs, pointing at the review page.
                        if ("MARKET".equalsIgnoreCase("market")) {
                            url = "market://details?id=com.veldevik.games.TOF";
                            Debug.Log("Handler >> market");
                        } else if ("MARKET".equalsIgnoreCase("tstore")) {
                            Debug.Log("Handler >> tstore");

                            PackageManager pm = getPackageManager();
                            List<ApplicationInfo> appList = pm.getInstalledApplications(0);

                            boolean isInstalled = false;
                            int nSize = appList.size();
                            for (int i = 0; i < nSize; i++) {
                                ApplicationInfo app = appList.get(i);
                                if (app.packageName.indexOf("com.skt.skaf.A000Z00040") != -1) {
                                    isInstalled = true;
                                    break;
                                }
                            }

                            if (isInstalled) {
                                Intent i = new Intent();
                                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                i.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
                                i.setAction("COLLAB_ACTION");
                                i.putExtra("com.skt.skaf.COL.URI", ("PRODUCT_VIEW/" + "0000670729" + "/" + "1/REVIEW").getBytes());
                                i.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
                                startActivity(i);
                            } else {
                                url = "http://tsto.re/" + "0000670729";
                            }
                        } else if ("MARKET".equalsIgnoreCase("nstore")) {
                            Debug.Log("Handler >> nstore");
                            url = "http://m.nstore.naver.com/appstore/web/detail.nhn?productNo=" + "1632399";
                        }
                        break;
                        
                    case 12: // open URL
                        url = msg.getData().getString("url");
                        break;
                        
                    case 21: // request product info
                        Debug.Log("HANDLER_REQUEST_PRODUCT_INFO");
                        // Expects a JSON array string. For example, ["gem_10",5] gives the list
                        // ["gem_10","5"], because each element goes through toString. A malformed
                        // string is caught and logged, and no request is sent.
                        String productIdJson = msg.getData().getString("productIdJson");
                        try {
                            Debug.Log("HANDLER_REQUEST_PRODUCT_INFO - 1");
                            ArrayList<String> productIdList = new ArrayList<String>();
                            JSONArray jsonArray = new JSONArray(productIdJson);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                productIdList.add(jsonArray.get(i).toString());
                            }

                            // Only the Google helper is asked for product info. The result comes
                            // back later through createTofAsyncTaskForProductList.
                            if ("MARKET".equalsIgnoreCase("MARKET")) {
                                Debug.Log("HANDLER_REQUEST_PRODUCT_INFO - 2");
                                mInAppGoogle.requestProductInfoList(productIdList);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                        
                    case 20: // wait for resume, then forward the message
                        // Used by the payment and product-list callbacks. The real message type is
                        // in the bundle under "type" and is posted again once the activity is
                        // resumed.
                        Debug.Log("HANDLER_CREATE_TOF_ASYNCTASK");
                        TofAsyncTask tofAsyncTask = new TofAsyncTask(msg.getData());
                        tofAsyncTask.execute();
                        break;
                        
                    case 22: // send product list
                        Debug.Log("HANDLER_SEND_PRODUCT_LIST");
                        // Reached only through TofAsyncTask, so native code gets the product JSON
                        // only while the activity is resumed.
                        String productInfoJson = msg.getData().getString("productInfoJson");
                        sendProductInfo(productInfoJson);
                        break;
                        
                    case 23: // send payment info
                        Debug.Log("HANDLER_SEND_PAYMENT_INFO");
                        
                        // The toast appears before the receipt goes to native code. Its text comes
                        // from a resource; the empty string only builds the toast.
                        Toast purchaseToast = Toast.makeText(mContext.getApplicationContext(), "", Toast.LENGTH_LONG);
                        purchaseToast.setText(R.string.purchase_toast_msg);
                        purchaseToast.show();

                        // rNo is read as a String here, while the purchase request in case 14
                        // carries it as an int.
                        String rNo = msg.getData().getString("rNo");
                        String token = msg.getData().getString("token");
                        String orderId = msg.getData().getString("orderId");
                        String resultMsg = msg.getData().getString("resultMsg");
                        String receipt = msg.getData().getString("receipt");
                        sendReceipt(rNo, token, orderId, resultMsg, receipt);
                        break;
                        
                    case 14: // request purchase
                        int rNo2 = msg.getData().getInt("rNo");
                        String userKey = msg.getData().getString("userKey");
                        int userNo = msg.getData().getInt("userNo");
                        String userToken = msg.getData().getString("userToken");
                        String productId = msg.getData().getString("productId");
                        int productPrice = msg.getData().getInt("productPrice");
                        // Because the market type is fixed, this calls the Google helper. That
                        // helper is the only one init creates.
                        if ("MARKET".equalsIgnoreCase("MARKET")) {
                            mInAppGoogle.requestPurchase(rNo2, "MARKET", userKey, userNo, userToken, productId);
                        } else if ("MARKET".equalsIgnoreCase("TSTORE")) {
                            PackageManager pm = getPackageManager();
                            List<ApplicationInfo> appList = pm.getInstalledApplications(0);

                            boolean isInstalled = false;
                            int nSize = appList.size();
                            for (int i = 0; i < nSize; i++) {
                                ApplicationInfo app = appList.get(i);
                                if (app.packageName.indexOf("com.skt.skaf.A000Z00040") != -1) {
                                    isInstalled = true;
                                    break;
                                }
                            }

                            if (isInstalled) {
                                // This store path needs the store app installed. If the app is
                                // missing, a toast is shown and no purchase starts.
                                mInAppTstore.requestPurchase(rNo2, "MARKET", userKey, userNo, userToken, productId);
                            } else {
                                Toast toast = Toast.makeText(mContext.getApplicationContext(), "", Toast.LENGTH_LONG);
                                toast.setText("T 스토어를 설치해주세요.");
                                toast.show();
                            }
                        } else if ("MARKET".equalsIgnoreCase("NSTORE")) {
                            mInAppNstore.requestPurchase(mContext, "MARKET", rNo2, userKey, userNo, userToken, productId, productPrice);
                        } else {
                            // Returns from handleMessage, so the shared URL block below is also
                            // skipped.
                            return;
                        }
                        break;
                        
                    case 20000: // sign out of GPGS and Facebook
                        // Signs out of Games Services first. Then, if a Facebook session is open,
                        // it is closed and its cached token cleared, so the next login starts
                        // fresh.
                        Debug.Log("HANDLER_REQUEST_GPGS_RELEASE_ACHIEVEMENT");
                        ((TOF) mContext).signOut();
                        Session session = Session.getActiveSession();
                        if (session != null && !session.isClosed()) {
                            Debug.Log("remove");
                            session.closeAndClearTokenInformation();
                        }
                        break;
                        
                    default:
                        Debug.Log("mHandler >> default");
                        break;
                }

                // Shared step for the three URL branches: a branch sets url, and an empty url
                // means the branch has already acted or has nothing to open.
                if (msg.arg1 == 10
                        || msg.arg1 == 11
                        || msg.arg1 == 12) {
                    // The second test compares two constants and always passes, so only an empty
                    // url stops the ACTION_VIEW launch.
                    if (!url.equalsIgnoreCase("")
                            && !"MARKET".equalsIgnoreCase("")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                }
            }
        };
        
        // Runs after mHandler exists, because a match posts message 0 to it.
        checkPackage();
    }

    @Override
    protected void onDestroy() {
        Debug.Log("");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Debug.Log("");
        // Cleared before super.onPause, so any TofAsyncTask started from now on waits until
        // onResume sets the flag again.
        mIsResume = false;

        if (mInAppGoogle != null) {
            Debug.Log("InAppGoogle != null");
        }
        else {
            Debug.Log("InAppGoogle == null");
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        Debug.Log("");

        // Releases every TofAsyncTask that is spinning in doInBackground. Each one then posts its
        // stored message from onPostExecute.
        mIsResume = true;

        super.onResume();
    }

    @Override
    protected void onStart() {
        Debug.Log("");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Debug.Log("");
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Debug.Log("requestCode:" + requestCode + " resultCode:" + resultCode);
        // Each case matches a code used by the handler or the billing helpers. The GPGS codes go
        // to BaseGameActivity, so its sign-in helper can finish or retry.
        switch (requestCode) {
            case 10003:
                Debug.Log("onActivityResult >> RC_REQUEST_FACEBOOK_LOGIN");
                String id = "";
                // A missing intent or a missing "id" extra leaves an empty id, so native code
                // always gets a non-null string.
                if (data != null) {
                    if (data.getStringExtra("id") != null) {
                        id = data.getStringExtra("id");
                    }
                }
                didFinishFacebookLogin(id);
                break;
                
            case 10006:
                Debug.Log("RC_REQUEST_GPGS_LOGIN");
                // Both login codes are handled the same way here. The difference between them
                // shows up only in onSignInSucceeded and onSignInFailed, which act on 10006 alone.
                super.onActivityResult(requestCode, resultCode, data);
                break;
                
            case 10007:
                Debug.Log("RC_REQUEST_GPGS_LOGIN_WITHOUT_RESULT");
                super.onActivityResult(requestCode, resultCode, data);
                break;
                
            case 10004:
                Debug.Log("onActivityResult >> RC_REQUEST_FACEBOOK_SHARE_BADGE");
                String msg = "";
                if (data != null) {
                    if (data.getStringExtra("msg") != null) {
                        msg = data.getStringExtra("msg");
                    }
                }

                // An empty or missing message returns without a toast. This covers both a
                // cancelled share and a null intent.
                if (msg.equalsIgnoreCase("")) {
                    Debug.Log("RC_REQUEST_FACEBOOK_SHARE_BADGE >> msg no data");
                    return;
                }

                Toast badgeToast = Toast.makeText(mContext.getApplicationContext(), "", Toast.LENGTH_LONG);
                badgeToast.setText(msg);
                badgeToast.show();
                break;
                
            case 10005:
                Debug.Log("onActivityResult >> RC_REQUEST_FACEBOOK_SHARE_CODE");
                String msgCode = "";
                if (data != null) {
                    if (data.getStringExtra("msg") != null) {
                        msgCode = data.getStringExtra("msg");
                    }
                }

                if (msgCode.equalsIgnoreCase("")) {
                    Debug.Log("RC_REQUEST_FACEBOOK_SHARE_CODE >> msg no data");
                    return;
                }

                Toast codeToast = Toast.makeText(mContext.getApplicationContext(), "", Toast.LENGTH_LONG);
                codeToast.setText(msgCode);
                codeToast.show();
                break;
                
            case 10008:
                Debug.Log("RC_REQUEST_GPGS_SHOW_ACHIEVEMENT");
                super.onActivityResult(requestCode, resultCode, data);
                break;
                
            case 10009:
                Debug.Log("RC_REQUEST_GPGS_RELEASE_ACHIEVEMENT");
                super.onActivityResult(requestCode, resultCode, data);
                break;
                
            case 10001:
                Debug.Log("InApp_Google");
                // Purchase results go back to the billing helper that started the flow, under the
                // request code it used.
                mInAppGoogle.onActivityResult(requestCode, resultCode, data);
                break;
                
            case 10002:
                Debug.Log("InApp_Nstore");
                mInAppNstore.onActivityResult(requestCode, resultCode, data);
                break;
                
            default:
                Debug.Log("default");
                // Unknown codes go to the base class, which may own them.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int nKeyCode, KeyEvent event) {
        Debug.Log("keyCode:" + nKeyCode);

        return super.onKeyDown(nKeyCode, event);
    }

    protected void init() {
        // Must be set first: the billing helper constructors and setPushKey below both use
        // mContext.
        mContext = this;

        // The market type is the fixed string "MARKET", so only the Google billing helper is
        // created.
        if ("MARKET".equalsIgnoreCase("MARKET")) {
            mInAppGoogle = new InApp_Google(mContext);
        } else if ("MARKET".equalsIgnoreCase("TSTORE")) {
            mInAppTstore = new InApp_Tstore(mContext);
        } else if ("MARKET".equalsIgnoreCase("NSTORE")) {
            mInAppNstore = new InApp_Nstore(mContext);
        }

        // A push key is registered only when none has been saved yet. See setPushKey.
        setPushKey();

        // Keeps the screen on for as long as this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void checkPackage() {
        // Compares every running process name to each entry of StaticSet.checkList, matching
        // exactly. The outer loop stops at the first match.
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> apps = manager.getRunningAppProcesses();

        boolean isExist = false;

        for (int i = 0; i < apps.size(); i++) {
            for (int j = 0; j < StaticSet.checkList.length; j++) {
                if (apps.get(i).processName.equals(StaticSet.checkList[j])) {
                    isExist = true;
                    break;
                }
            }

            if (isExist) {
                break;
            }
        }

        // Sets the flag before posting, so any later message for the web view or a login is
        // ignored even if the dialog has not yet appeared.
        if (isExist) {
            mIsDisapprovalPackage = true;

            Message msg = new Message();
            msg.arg1 = 0;
            mHandler.sendMessage(msg);
        }
    }

    void setPushKey() {
        // An empty saved key means no key has been stored yet. Once a key is saved, this skips the
        // network registration on later launches.
        if (getPushKey().equals("")) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    String msg = "";
                    try {

                        // Registration is a blocking network call, so it runs in doInBackground,
                        // off the main thread.
                        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mContext);
                        String regId = gcm.register("YOUR_GCM_SENDER_ID");

                        // Stored in the "PrefSpace" preferences file, with mode 0 (private), under
                        // PUSH_KEY. getPushKey reads the same file and key.
                        SharedPreferences pref = mContext.getSharedPreferences("PrefSpace", 0);
                        SharedPreferences.Editor edit = pref.edit();
                        edit.putString("PUSH_KEY", regId);
                        edit.commit();
                    } catch (IOException ex) {
                        // If registration fails, nothing is saved and the error is only logged.
                        // The key stays empty, so the next launch tries again.
                        msg = "Error :" + ex.getMessage();
                    }
                    return msg;
                }

                @Override
                protected void onPostExecute(String msg) {
                    Debug.Log("msg:" + msg);
                }
            }.execute(null, null, null);
        }
    }

    /**
     * Holds a bundle until the activity is resumed, then posts it to mHandler as the message type
     * given under "type".
     */
    public class TofAsyncTask extends AsyncTask<Void, Void, Void> {
        Bundle mData;

        TofAsyncTask(Bundle data) {
            mData = data;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Spins on the volatile flag until onResume sets it. If the activity is already
            // resumed, it returns at once.
            while (mIsResume == false) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread. For example, the bundle from createTofAsyncTaskForPayment
            // has type 23, so the handler's case 23 sends the receipt. A bundle without "type"
            // gives 0, which would show the disallowed-package dialog.
            int type = mData.getInt("type");
            Message msg = new Message();
            msg.arg1 = type;
            msg.setData(mData);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onSignInFailed() {
        Debug.Log("");
        // Handles only the codes this activity starts sign-in with. A failed login under 10006
        // sends an empty player ID to native code, and 10007 has no follow-up.
        switch(((TOF) mContext).getRequestCode()) {
            case 10008:
                Debug.Log("RC_REQUEST_GPGS_SHOW_ACHIEVEMENT");
                Toast achievementsToast = Toast.makeText(mContext.getApplicationContext(), "ACHIEVEMENT FAIL!!", Toast.LENGTH_LONG);
                achievementsToast.show();
                break;
                
            case 10009:
                Debug.Log("RC_REQUEST_GPGS_RELEASE_ACHIEVEMENT");
                Toast unlockToast = Toast.makeText(mContext.getApplicationContext(), "ACHIEVEMENT FAIL!!", Toast.LENGTH_LONG);
                unlockToast.show();
                break;
                
            case 10006:
                didFinishGPGSLogin("");
                break;
                
            default:
                break;
        }
        // Resets the stored request code, so a later automatic sign-in does not repeat this
        // follow-up.
        mHelper.setRequestCode(0);
    }

    @Override
    public void onSignInSucceeded() {
        Debug.Log("");
        // Finishes the action that was waiting on sign-in: the achievement list, the unlock of the
        // ID stored by case 61, or the login result.
        switch(((TOF) mContext).getRequestCode()) {
            case 10008:
                Debug.Log("RC_REQUEST_GPGS_SHOW_ACHIEVEMENT");
                startActivityForResult(Games.Achievements.getAchievementsIntent(((TOF) mContext).getApiClient()), 10008);
                break;
                
            case 10009:
                Debug.Log("RC_REQUEST_GPGS_RELEASE_ACHIEVEMENT");
                Games.Achievements.unlock(((TOF) mContext).getApiClient(), ((TOF) mContext).getAchievementID());
                break;
                
            case 10006:
                // Reads the current player from the signed-in API client and passes its ID to
                // native code.
                String playerId = Games.Players.getCurrentPlayer(((TOF) mContext).getApiClient()).getPlayerId();
                Debug.Log("RC_REQUEST_GPGS_LOGIN playerId: " + playerId);
                didFinishGPGSLogin(playerId);
                break;
                
            default:
                break;
        }
        mHelper.setRequestCode(0);
    }

    /**
     * Does not call native code directly. It posts a type-20 message carrying type 22, so the
     * product JSON waits for a resumed activity.
     */
    public static void createTofAsyncTaskForProductList(String productInfoJson) {
        Debug.Log("productInfoJson: " + productInfoJson);

        Message hMsg = new Message();
        hMsg.arg1 = 20;
        Bundle bundle = new Bundle();
        bundle.putInt("type", 22);
        bundle.putString("productInfoJson", productInfoJson);
        hMsg.setData(bundle);

        mHandler.sendMessage(hMsg);
    }

    /**
     * Same deferral as the product list, with type 23. The receipt reaches sendReceipt only after
     * the activity is resumed.
     */
    public static void createTofAsyncTaskForPayment(String rNo, String token, String orderId, String msg, String receipt) {
        Message hMsg = new Message();
        hMsg.arg1 = 20;
        Bundle bundle = new Bundle();
        bundle.putInt("type", 23);
        bundle.putString("rNo", rNo);
        bundle.putString("token", token);
        bundle.putString("orderId", orderId);
        bundle.putString("resultMsg", msg);
        bundle.putString("receipt", receipt);
        hMsg.setData(bundle);

        mHandler.sendMessage(hMsg);
    }

    /**
     * Both calls pass through to Manager_Util with their arguments unchanged.
     */
    public static String encryption(String plainText, String key) {
        return Manager_Util.encryption(plainText, key);
    }

    public static String decryption(String cipherText, String key) {
        return Manager_Util.decryption(cipherText, key);
    }

    public static String getDeviceKey() {
        String deviceKey = "";

        try {
            // Reads Build.SERIAL by reflection. Any exception here or below returns "", because
            // deviceKey is assigned only after both parts are read.
            String serialNum = Build.class.getField("SERIAL").get(null).toString();
            // The string concatenation turns a null ANDROID_ID into the text "null". The key is
            // then the serial number followed by "null", never a NullPointerException.
            String deviceId = "" + Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceKey = serialNum + deviceId;
        } catch (Exception e) {
        }

        return deviceKey;
    }

    public static String getPushKey() {
        SharedPreferences pref = mContext.getSharedPreferences("PrefSpace", 0);
        return pref.getString("PUSH_KEY", "");
    }

    /**
     * Returns the versionName from this package's manifest, or "" if the package lookup fails.
     */
    public static String getCurVersion() {
        String curVersion = "";
        Context con = mContext.getApplicationContext();

        PackageManager pmg = con.getPackageManager();

        try {
            PackageInfo packageInfo = pmg.getPackageInfo(con.getPackageName(), PackageManager.GET_META_DATA);
            curVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return curVersion;
    }

    public static String getMarketType() {
        // Matches the constant that the handler and init compare against when choosing a store.
        return "MARKET";
    }

    public static boolean checkMemory(int needMemory) {
        return true;
    }

    public static void openURL(String url) {
        Debug.Log("url: " + url);
        Message msg = new Message();
        msg.arg1 = 12;
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    public static boolean isInstalledApp(String appId) {
        // Checks for an exact package-name match across installed apps. By contrast, the store
        // checks in the handler match substrings.
        List<ApplicationInfo> apps = mContext.getPackageManager().getInstalledApplications(0);
        
        boolean isExist = false;

        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).packageName.equals(appId)) {
                isExist = true;
                break;
            }

            if (isExist) {
                break;
            }
        }

        return isExist;
    }
    
    /**
     * Handler case 10 chooses the store page and opens it through the shared URL block.
     */
    public static void requestNewVersion() {
        Message msg = new Message();
        msg.arg1 = 10;
        mHandler.sendMessage(msg);
    }

    public static void requestReview() {
        Message msg = new Message();
        msg.arg1 = 11;
        mHandler.sendMessage(msg);
    }

    /**
     * The product list is parsed on the main thread in handler case 21. The result comes back
     * later through createTofAsyncTaskForProductList.
     */
    public static void requestProductInfo(String productIdJson) {
        Message msg = new Message();
        msg.arg1 = 21;
        Bundle bundle = new Bundle();
        bundle.putString("productIdJson", productIdJson);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Packs the purchase fields into a bundle for handler case 14. There the store choice picks
     * the billing helper, and productPrice is used by only one of the store branches.
     */
    public static void requestMarket(int rNo, String userKey, int userNo, String userToken, String productId, int productPrice) {
        Debug.Log("marketType:MARKET" + " rNo:" + rNo + " userKey:" + userKey
                + " userNo:" + userNo
                + " productId:" + productId
                + " productPrice:" + productPrice);
        Message msg = new Message();
        msg.arg1 = 14;
        Bundle bundle = new Bundle();
        bundle.putInt("rNo", rNo);
        bundle.putString("userKey", userKey);
        bundle.putInt("userNo", userNo);
        bundle.putString("userToken", userToken);
        bundle.putString("productId", productId);
        bundle.putInt("productPrice", productPrice);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Ignored by the handler once a disallowed package has been found.
     */
    public static void showWebView(String url) {
        Debug.Log("url:" + url);
        Message msg = new Message();
        msg.arg1 = 1;
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    public static void removeWebView() {
    }

    public static void showFacebookLogin() {
        Message msg = new Message();
        msg.arg1 = 3;
        mHandler.sendMessage(msg);
    }

    public static void shareBadge(int badgeNo, String badgeTitle) {
        Message msg = new Message();
        msg.arg1 = 50;
        Bundle bundle = new Bundle();
        bundle.putInt("badgeNo", badgeNo);
        bundle.putString("badgeTitle", badgeTitle);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    public static void shareMyCode(String imgUrl, String code) {
        Message msg = new Message();
        msg.arg1 = 51;
        Bundle bundle = new Bundle();
        bundle.putString("imgUrl", imgUrl);
        bundle.putString("code", code);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * A value of 1 requests a login whose player ID is reported to native code. Other values start
     * sign-in without reporting a result.
     */
    public static void showGPGSLogin(int isTOFLogin) {
        Message msg = new Message();
        msg.arg1 = 4;
        Bundle bundle = new Bundle();
        bundle.putInt("isTOFLogin", isTOFLogin);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    public static void showGPGSAchievement() {
        Message msg = new Message();
        msg.arg1 = 60;
        mHandler.sendMessage(msg);
    }

    /**
     * If the player is not signed in, the ID is kept and the unlock is done after sign-in
     * succeeds.
     */
    public static void releaseGPGSAchievement(String achievementID) {
        Message msg = new Message();
        msg.arg1 = 61;
        Bundle bundle = new Bundle();
        bundle.putString("achievementID", achievementID);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Handled in case 20000, which signs out of both Games Services and Facebook.
     */
    public static void closeAllSession() {
        Debug.Log("");
        Message msg = new Message();
        msg.arg1 = 20000;
        mHandler.sendMessage(msg);
    }

    /**
     * Implemented in native code. These carry login results, product info and purchase receipts
     * back from the Java flows above.
     */
    public static native void didFinishGPGSLogin(String playerId);
    public static native void didFinishFacebookLogin(String id);
    public static native void sendProductInfo(String productIdJson);
    public static native void sendReceipt(String rNo, String token, String orderId, String msg, String receipt);
    public static native void setIsIgnoreDisconnect(boolean state);

    private native void initJNIBridge();
    private native void sendMessageBridge(String classType, String methodType, String message);
}
