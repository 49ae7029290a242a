/*
 * Connects a game SDK plugin to Google Play Billing: it loads product details, starts purchases,
 * and then has each completed purchase verified and either consumed or acknowledged.
 * activity_onCreate stores the Activity, gets the server notify URL (or sets a fixed value when
 * GDServerInfo.isStandEdition() is true), and builds and connects the BillingClient.
 * queryInventory has to run before pay, because pay launches the flow from ProductDetails cached
 * by querySkuDetailsAsync. Purchases come from onPurchasesUpdated and from queryPurchasesAsync
 * (run on setup, resume, login and already-owned errors), and pass through processPurchases into
 * sendPurchaseDataToServer. Results go to the game as JSON strings carrying a "status" field,
 * through the most recently registered callbacks.
 */
package com.lanralor.googlepay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.lanralor.base.lib.IGDComponentLifeCircle;
import com.lanralor.core.GDToolService;
import com.lanralor.core.http.GDHttpCallBack;
import com.lanralor.plugin.GDPayCallback;
import com.lanralor.plugin.GDQueryInventoryCallback;
import com.lanralor.server.GDPluginChannelBase;
import com.lanralor.server.GDServerInfo;
import com.lanralor.server.log.GDLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayService implements IGDComponentLifeCircle, BillingClientStateListener, PurchasesUpdatedListener, PurchasesResponseListener
{
    public static String LOG_TAG = "GDGooglePay";
    /**
     * Replaced on every pay call. It receives order errors and billing outcomes, and in stand
     * edition it also receives each purchased item's data.
     */
    private GDPayCallback _payCallback;
    /**
     * Set only when queryInventory finds the client ready. Both the INAPP and the SUBS detail
     * queries report to it, so one queryInventory call can produce two callbacks.
     */
    private GDQueryInventoryCallback _queryInventoryCallback;
    private Activity mActivity;
    private BillingClient mBillingClient;
    /**
     * Filled by querySkuDetailsAsync and keyed by product id. Entries are only added, so details
     * from earlier queries stay available to getSkuDetail.
     */
    private HashMap<String, ProductDetails> mProductDetailsMap = new HashMap<String, ProductDetails>();
    /**
     * Consumable product ids collected across all queryInventory calls without duplicates. It
     * decides whether a verified purchase is consumed (buyable again) or only acknowledged.
     */
    private List<String> mConsumableInAppSkuList = new ArrayList<>();
    /**
     * Empty until the server replies to getCallBackParams, and later overwritten by each doPay
     * response. While it is empty, queryPurchasesAsync does nothing.
     */
    private String mCallbackURL = "";
    /**
     * Set by onLogin and cleared by onLogout. An empty value also stops queryPurchasesAsync.
     */
    private String mUserId = "";
    /**
     * Stand-edition purchases keyed by order id. Each one waits here until the game calls
     * acknowledgePurchase with that id.
     */
    private Map<String, Purchase> mPurchaseMap = new HashMap<>();

    /**
     * The latest constructed service, the one GDMsgService hands the lifecycle to; GDGooglePay
     * reaches it here.
     */
    public static GooglePayService instance = null;

    /**
     * Each construction overwrites the static instance, so only the latest service can be reached
     * through it.
     */
    public GooglePayService()
    {
        instance = this;
    }

    /**
     * Used for purchases whose product ids are not registered consumables. The outcome reaches
     * acknowledgePurchaseResponseListener, which only logs it.
     */
    private void acknowledgeNonConsumablePurchasesAsync(Purchase purchases) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().
                setPurchaseToken(purchases.getPurchaseToken()).build();
        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }

    /**
     * Posted to the UI thread. A connection is started only when the client is not ready, so
     * repeated retry calls do not disturb a live connection. Exceptions are swallowed. The client
     * reports back through onBillingSetupFinished or onBillingServiceDisconnected on this object.
     */
    private void connectToPlayBillingService() {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!mBillingClient.isReady()) {
                        mBillingClient.startConnection(GooglePayService.this);
                    }
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Returns null for ids that no queryInventory call has loaded yet; pay turns that into status
     * "-99".
     */
    private ProductDetails getSkuDetail(String skuId) {
        if(!mProductDetailsMap.containsKey(skuId)) {
            Log.d(LOG_TAG, "当前skuDetails不包含sku为$sku的商品");
            return null;
        }
        return mProductDetailsMap.get(skuId);
    }

    /**
     * Consuming releases the product so it can be bought again. The outcome goes to
     * consumeResponseListener, which only logs it.
     */
    private void handleConsumablePurchasesAsync(Purchase purchases) {
        Log.d(LOG_TAG,"handleConsumablePurchasesAsync called");
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchases.getPurchaseToken())
                .build();
        mBillingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    /**
     * Builds the JSON sent to the pay callback. For example, handlePayResult("-99", "edition")
     * sends {"status":"-99","message":"edition"}. A null or empty message leaves the key out, and
     * nothing is sent if no callback has been set.
     */
    private void handlePayResult(String msg, String message){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("status",msg);
            if (message != null && message.length() != 0) {
                jsonObject.putOpt("message", message);
            }
            if (_payCallback != null){
                _payCallback.onCallback(jsonObject.toString());
            }
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Success sends status "0" with the product array under "info". Failure sends the billing
     * response code and its debug message, with no "info" key.
     */
    private void handleQueryInventoryResult(String msg, String message, JSONArray priceList) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("status",msg);
            if (priceList != null) {
                jsonObject.putOpt("info",priceList);
            }
            if (message != null && message.length() != 0) {
                jsonObject.putOpt("message", message);
            }

            if (_queryInventoryCallback != null){
                _queryInventoryCallback.onCallback(jsonObject.toString());
            }
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * mActivity must already be set. enablePendingPurchases lets pending purchases be delivered,
     * and setListener(this) routes purchase results to onPurchasesUpdated.
     */
    private void init()  {
        Log.d(LOG_TAG, "StartInit");
        mBillingClient = BillingClient.newBuilder(mActivity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        connectToPlayBillingService();

    }

    /**
     * True as soon as any id in the list is a registered consumable. A null or empty list gives
     * false, so such purchases are acknowledged rather than consumed.
     */
    private boolean isConsumableInAppBySkus(ArrayList<String> productIds){
        if(productIds!=null){
            for (String productId : productIds) {
                if(mConsumableInAppSkuList.contains(productId)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only an OK response counts as supported. Every other code falls through the shared cases to
     * the default branch, which logs a warning and returns false.
     */
    private boolean isSubscriptionSupported() {
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = billingResult.getResponseCode();
        boolean succeeded = false;
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                succeeded = true;
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
            case BillingClient.BillingResponseCode.USER_CANCELED:
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
            default:
                Log.w(LOG_TAG, "isSubscriptionSupported() error: ${billingResult.debugMessage}");
        }
        return succeeded;
    }

    /**
     * Wraps the single product in billing flow params and launches on the UI thread. The returned
     * code is only logged; the actual purchase outcome arrives later in onPurchasesUpdated.
     */
    private void launchBillingFlow(final ProductDetails productDetails) {
        Log.d(LOG_TAG, "launchBillingFlow = " + productDetails.toString());
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<BillingFlowParams.ProductDetailsParams> ProductDetailsParamsList = new ArrayList<>();
                ProductDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build());
                BillingFlowParams productDetailsParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(ProductDetailsParamsList)
                        .build();
                BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity,productDetailsParams);
                int ResponseCode = billingResult.getResponseCode();
                Log.d(LOG_TAG, "launchBillingFlow responseCode= " + ResponseCode);
            }
        });


    }

    /**
     * PURCHASED entries go on to verification. PENDING ones are only logged, and other states are
     * skipped, so the game hears nothing about them here.
     */
    private void processPurchases(HashSet<Purchase> purchasesResult) {
        Log.d(LOG_TAG, "processPurchases called");
        Log.d(LOG_TAG, "processPurchases newBatch content $purchasesResult");
        for (Purchase purchase : purchasesResult) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                sendPurchaseDataToServer(purchase);
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING){
                Log.d(LOG_TAG, "Received a pending purchase of SKU: ${purchase.sku}");
            }
        }
    }

    /**
     * Each guard returns silently: before login, before a notify URL is known, or before the
     * client exists. Later triggers (setup finished, resume, login, already-owned) call this
     * again.
     */
    private void queryPurchasesAsync() {
        if(mUserId == null || mUserId.length() == 0) {
            return;
        }
        if(mCallbackURL == null || mCallbackURL.length() == 0) {
            return;// 没有收到服务器地址时不查询订单
        }
        if (mBillingClient == null){
            return;
        }
        Log.d(LOG_TAG, "queryPurchasesAsync called");
        // Both queries answer through onQueryPurchasesResponse on this object.
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),this
        );
        // Subscription purchases are queried only when the device reports the feature as
        // supported.
        if (isSubscriptionSupported()) {
            mBillingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), this
            );
        }
    }

    /**
     * Each returned product becomes a JSON entry and is cached for pay. A non-OK response sends
     * the code and debug message to the inventory callback.
     */
    private void querySkuDetailsAsync(List<QueryProductDetailsParams.Product> skuType) {
        Log.d(LOG_TAG, "querySkuDetailsAsync:" + skuType.size());
        QueryProductDetailsParams query = QueryProductDetailsParams.newBuilder().
        setProductList(skuType).build();
        mBillingClient.queryProductDetailsAsync(query, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
                Log.d(LOG_TAG, "onSkuDetailsResponse getResponseCode = " + billingResult.getResponseCode());
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(LOG_TAG, "onSkuDetailsResponse skuDetailsList = " + skuDetailsList.toString());
                    JSONArray jsonArray = new JSONArray();
                    try {
                        for (ProductDetails skuDetails : skuDetailsList) {
                            String skudi = skuDetails.getProductId();
                            JSONObject gameInfo = new JSONObject();

                            gameInfo.put("sku",skudi);
                            gameInfo.put("desc",skuDetails.getDescription());
                            gameInfo.put("title",skuDetails.getTitle());
                            gameInfo.put("price",skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                            // Converts micros to units as a float string; for example, 4990000
                            // micros becomes "4.99".
                            gameInfo.put("priceNumber",String.valueOf(skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()/1000000f));
                            gameInfo.put("storeCountry",skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                            jsonArray.put(gameInfo);
                            mProductDetailsMap.put(skuDetails.getProductId(),skuDetails);
                        }
                        // Sent once per query batch, after every product in the batch has been
                        // added.
                        handleQueryInventoryResult("0","",jsonArray);
                    }catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                } else {
                    handleQueryInventoryResult(String.valueOf(billingResult.getResponseCode()),billingResult.getDebugMessage(), null);
                }
            }
        });
    }

    /**
     * Stand edition hands the raw purchase to the game. Otherwise the server verifies it and its
     * answer decides whether to consume or acknowledge.
     */
    private void sendPurchaseDataToServer(Purchase puchase) {
        Log.d(LOG_TAG, "Received a pending purchase of SKU: ${purchase.sku}");

        // No server verification in this branch: the game gets status "0" with the original JSON,
        // signature and order id, and the purchase is kept until the game calls
        // acknowledgePurchase.
        if (GDServerInfo.isStandEdition())
        {
            //单机版本
            try {
                JSONObject params = new JSONObject();
                params.putOpt("status","0");
                params.putOpt("originalJson",puchase.getOriginalJson());
                params.putOpt("signature",puchase.getSignature());
                params.putOpt("orderId",puchase.getOrderId());
                // Only the first product id is reported, and the key is left out when the purchase
                // lists none.
                if (puchase.getProducts() != null && puchase.getProducts().size() != 0){
                    params.putOpt("productId",puchase.getProducts().get(0));
                }
                mPurchaseMap.put(puchase.getOrderId(),puchase);
                if (_payCallback != null){
                    _payCallback.onCallback(params.toString());
                }
            }catch (JSONException e)
            {
                e.printStackTrace();
            }
            return;
        }

        // Verification sends the original JSON and signature with the stored notify URL and user
        // id. Only a "code" of 0 completes the purchase. A nonzero code or a request failure is
        // only logged, leaving the purchase unconsumed so a later purchase query can send it
        // again.
        GDGooglePayTools.doVerify(mActivity, puchase.getOriginalJson(), puchase.getSignature(),mCallbackURL,mUserId, new GDHttpCallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(LOG_TAG, "doVerify success");
                try {
                    int code = result.getInt("code");
                    if(code == 0){
                        if(isConsumableInAppBySkus(puchase.getSkus())){
                            handleConsumablePurchasesAsync(puchase);
                        }else{
                            acknowledgeNonConsumablePurchasesAsync(puchase);
                        }
                    }else{
                        String message = result.getString("message");
                        Log.d(LOG_TAG, "doVerify fail:" + message);
                    }
                }catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String error) {
                Log.d(LOG_TAG, "doVerify fail:" + error);
            }
        });
    }

    /**
     * Shared by every consume call; it logs the result and changes no state.
     */
    ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String s) {
            Log.d(LOG_TAG, "Consumption finished. Purchase: " + s + ", result: " + billingResult);
            int ResponseCode = billingResult.getResponseCode();
            if (ResponseCode == BillingClient.BillingResponseCode.OK) {
                // Handle the success of the consume operation.
                Log.i(LOG_TAG, "消耗商品已消耗");
            } else {
                Log.i(LOG_TAG, "消耗商品消耗失败");
            }
        }
    };

    /**
     * Shared by every acknowledge call; it only logs the result.
     */
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            Log.d(LOG_TAG, "onAcknowledgePurchaseResponse finished. Purchase: " + ", result: " + billingResult);
            int ResponseCode = billingResult.getResponseCode();
            if (ResponseCode == BillingClient.BillingResponseCode.OK) {
                Log.i(LOG_TAG, "消耗商品已消耗");
            } else {
                Log.i(LOG_TAG, "消耗商品消耗失败");
            }
        }
    };




    /**
     * Completes a stand-edition purchase, using the "orderId" the game received in its pay
     * callback. Unknown ids are ignored. The entry is removed as soon as the async call starts,
     * whatever that call's outcome.
     */
    public void acknowledgePurchase(String orderId)
    {
        if(mPurchaseMap.containsKey(orderId)) {
            Purchase purchase = mPurchaseMap.get(orderId);
            if (isConsumableInAppBySkus(purchase.getSkus())) {
                handleConsumablePurchasesAsync(purchase);
            } else {
                acknowledgeNonConsumablePurchasesAsync(purchase);
            }
            mPurchaseMap.remove(orderId);
        }
    }

    @Override
    public void activity_onActivityResult(Object[] args) {

    }

    @Override
    public void activity_onBackPressed() {

    }

    /**
     * args[0] must be the Activity. In the server edition the notify URL is fetched asynchronously
     * while init runs at once, so purchase queries are skipped until the URL arrives.
     */
    @Override
    public void activity_onCreate(Object[] args) {
        mActivity = (Activity) args[0];
        GDPluginChannelBase.initSdkClient(mActivity);
        if(!GDServerInfo.isStandEdition())
        {
            GDGooglePayTools.getCallBackParams(mActivity, new GDHttpCallBack() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        // Only result 0 is used. Its "data" field is itself a JSON string that
                        // holds "notifyurl".
                        int resID = result.getInt("result");
                        if (resID == 0) {
                            String data = result.getString("data");
                            JSONObject callBackParams = new JSONObject(data);
                            mCallbackURL = callBackParams.getString("notifyurl");
                            Log.d(LOG_TAG, "收到服务器地址 " + mCallbackURL);
                        }else {
                            Log.d(LOG_TAG, "onSuccess: ");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String error) {
                }
            });
        }else{
            // A fixed non-empty value, which lets the mCallbackURL guard in queryPurchasesAsync
            // pass in stand edition.
            mCallbackURL = "callback.example";
        }
        init();
    }

    @Override
    public void activity_onDestroy() {
        // Guarded because init may not have run yet.
        if (mBillingClient != null){
            mBillingClient.endConnection();
        }
    }

    @Override
    public void activity_onLowMemory() {

    }

    @Override
    public void activity_onNewIntent(Intent intent) {

    }

    @Override
    public void activity_onPause() {

    }

    @Override
    public void activity_onRequestPermissionsResult(Object[] args) {

    }

    @Override
    public void activity_onRestart() {

    }

    @Override
    public void activity_onResume() {
        // Re-queries on every resume, so purchases completed while the app was in the background
        // get processed.
        queryPurchasesAsync();
    }

    @Override
    public void activity_onStart() {

    }

    @Override
    public void activity_onStop() {

    }

    @Override
    public void activity_onTrimMemory(int level) {

    }

    @Override
    public void application_onCreate(Object[] args) {

    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(LOG_TAG, "onBillingServiceDisconnected" );
        // Retries after 5000 ms on the main looper. connectToPlayBillingService skips the retry if
        // the client is ready again by then.
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> {
                    connectToPlayBillingService();
                },
                5000);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Log.d(LOG_TAG, "onBillingSetupFinished" );
        // Runs whatever the setup result code was; the guards inside queryPurchasesAsync still
        // apply.
        queryPurchasesAsync();
    }

    public void  onLogin(String uid) {
        Log.d(LOG_TAG, "onLogin" );
        // Setting the user id first lets the query below pass its guard and pick up this user's
        // outstanding purchases.
        mUserId = uid;
        this.queryPurchasesAsync();
    }



    public void onLogout() {
        Log.d(LOG_TAG, "onLogout" );
        // Later purchase queries are skipped until the next onLogin.
        mUserId = "";
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        Log.i(LOG_TAG,"onPurchasesUpdated :" + billingResult.getResponseCode() );
        int ResponseCode = billingResult.getResponseCode();
        // An OK result with an empty list reports success without processing anything.
        if ((ResponseCode == BillingClient.BillingResponseCode.OK) && (list != null)){
            if (list.size() != 0){
                HashSet<Purchase> purchases = new HashSet<>(list);
                this.processPurchases(purchases);
            }
            // The server edition reports success as soon as Play returns, before server
            // verification. Stand edition reports once per purchase from sendPurchaseDataToServer
            // instead.
            if(!GDServerInfo.isStandEdition()) {
                handlePayResult("0", "购买成功");
            }
        }else if (ResponseCode  == BillingClient.BillingResponseCode.USER_CANCELED){
            //User pressed back or canceled a dialog
            Log.d(LOG_TAG, "pay fail by User canceled pay");
            handlePayResult(String.valueOf(BillingClient.BillingResponseCode.USER_CANCELED), "玩家取消");
        }
        else if (ResponseCode  == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
            Log.d(LOG_TAG, "pay fail by:" + billingResult.getDebugMessage());
            // Re-queries so the owned but unfinished purchase is verified and consumed, which
            // frees the product for the next purchase.
            queryPurchasesAsync();
            handlePayResult(String.valueOf(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED), "该商品已拥有或上一个订单未确定，请重新登录游戏，进行自动补单");
        }else if (ResponseCode  == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED){
            Log.d(LOG_TAG, "pay fail by SERVICE_DISCONNECTED");
            // Schedules a reconnect after 5000 ms and reports the failure at once.
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> {
                        connectToPlayBillingService();
                    },
                    5000);
            handlePayResult(String.valueOf(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED), "和google商店断开网络，请确定网络情况");
        }
        else if (ResponseCode  == BillingClient.BillingResponseCode.DEVELOPER_ERROR){
            // Logs setup guidance for a configuration mismatch, then passes Play's debug message
            // to the game.
            Log.e(LOG_TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                    "does not recognize the configuration. If you are just getting started, " +
                    "make sure you have configured the application correctly in the " +
                    "Google Play Console. The SKU product ID must match and the APK you " +
                    "are using must be signed with release keys."
            );
            Log.e(LOG_TAG, billingResult.getDebugMessage());
            handlePayResult(String.valueOf(ResponseCode), billingResult.getDebugMessage());
        }
        else{
            Log.i(LOG_TAG, "pay fail by:" + billingResult.getDebugMessage());
            // Any other code, such as a network or unavailable-item error, goes to the game as its
            // numeric string with the debug message.
            handlePayResult(String.valueOf(ResponseCode), billingResult.getDebugMessage());
        }
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        HashSet<Purchase> newBatch = new HashSet<>();
        // Called once for INAPP and possibly once for SUBS. Errors and empty lists are dropped
        // without a callback.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
            newBatch.addAll(list);
            processPurchases(newBatch);
            Log.d(LOG_TAG, "onQueryPurchasesResponse results.toString()" + ": " + billingResult.toString());
            Log.d(LOG_TAG, "onQueryPurchasesResponse list.toString()" + ": " + list.toString());
        }

    }

    /**
     * Stand edition needs only a cached "productId". Otherwise the order must contain actorid,
     * actorlevel, areaid, edition, money, gameServerParame and productId, checked in that order.
     * The first missing one returns status "-99" and stops. A server order is then created before
     * the billing flow starts.
     */
    public void pay(final String order, GDPayCallback callback){
        _payCallback = callback;
        try {
            JSONObject json = new JSONObject(order);
            JSONObject userInfo = new JSONObject();
            if(GDServerInfo.isStandEdition()){
                // 单机版本只需要productId
                ProductDetails skuDetail = getSkuDetail(json.getString("productId"));
                if(skuDetail == null){
                    handlePayResult("-99", "找不到该productId的商品信息，或支付前没有调用查询接口");
                    return;
                }
                launchBillingFlow(skuDetail);
                return;
            }

            if(!json.has("actorid")){
                Log.i(LOG_TAG,"sdk调试日志，actorid找不到，不可以进行充值");
                handlePayResult("-99", "缺少参数actorid");
                return;
            }
            userInfo.put("actorid",json.getString("actorid"));

            if(!json.has("actorlevel")){
                Log.i(LOG_TAG,"sdk调试日志，actorlevel找不到，不可以进行充值");
                handlePayResult("-99", "actorlevel");
                return;
            }
            userInfo.put("actorlevel",json.getString("actorlevel"));

            if(!json.has("areaid")){
                Log.i(LOG_TAG,"sdk调试日志，areaid找不到，不可以进行充值");
                handlePayResult("-99", "areaid");
                return;
            }
            userInfo.put("areaid",json.getString("areaid"));

            // Fixed and device-derived fields added to every server order alongside the game's
            // values.
            userInfo.put("opersys","1");
            userInfo.put("adchannel",GDServerInfo.adchannel);
            userInfo.put("adsubchannel",GDServerInfo.adsubchannel);
            userInfo.put("logGameId", GDServerInfo.gamelogid);

            //获取手机语言
            userInfo.put("language", GDToolService.getMobileLanguage());

            userInfo.put("bundleId", GDToolService.getPkName(mActivity));

            // A null device id is sent as an empty string so the key is always present.
            String deviceid = GDToolService.getIMEI(mActivity);
            if(deviceid!=null)
            {
                userInfo.put("deviceid",deviceid);
            }else{
                userInfo.put("deviceid","");
            }

            if(!json.has("edition")){
                Log.i(LOG_TAG,"sdk调试日志，edition找不到，不可以进行充值");
                handlePayResult("-99", "edition");
                return;
            }
            userInfo.put("edition",json.getString("edition"));

            //获取参数
            String userId = mUserId;
            String roleName = "";
            if(json.has("roleName")){
                roleName = json.getString("roleName");
            }
            String gameName = "";
            if(json.has("gameName")){
                gameName = json.getString("gameName");
            }
            String totalPrice = "";
            if(json.has("money")){
                totalPrice = json.getString("money");
            }else{
                GDLog.log("sdk调试日志，money找不到，不可以进行充值" + json.toString());
                handlePayResult("-99", "缺少参数money");
                return;
            }
            String gameOrderID = "";
            if(json.has("gameServerParame")){
                gameOrderID = json.getString("gameServerParame");
            }else{
                GDLog.log("sdk调试日志，gameServerParam找不到，不可以进行充值" + json.toString());
                handlePayResult("-99", "缺少参数gameServerParame");
                return;
            }
            final String productId;
            if(json.has("productId")){
                productId = json.getString("productId");
            }else{
                GDLog.log("sdk调试日志，productId，不可以进行充值" + json.toString());
                handlePayResult("-99", "缺少参数productId");
                return;
            }

            // On result 0, the "param" JSON string supplies the notify URL and then the billing
            // flow starts. Any other result reports "-100" with the code and message joined; for
            // example, result 2 with message "x" gives "...2x". A parse error reports "-101", and
            // onFailure only logs.
            GDGooglePayTools.doPay(mActivity,userInfo, roleName, gameName, userId, totalPrice, productId, gameOrderID , new GDHttpCallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    int resID = result.getInt("result");
                    if (resID == 0) {
                        String param = result.getString("param");
                        JSONObject resolvedParam = new JSONObject(param);
                        // Overwrites the notify URL that sendPurchaseDataToServer will use to
                        // verify this purchase.
                        mCallbackURL = resolvedParam.getString("callBack");

                        ProductDetails skuDetail = getSkuDetail(productId);
                        if(skuDetail == null){
                            handlePayResult("-99", "找不到该productId的商品信息，或支付前没有调用查询接口");
                            return;
                        }
                        launchBillingFlow(skuDetail);
                    }else {
                        String message = result.getString("message");
                        handlePayResult("-100", "服务器下单错误，错误代码：" + String.valueOf(resID) + message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handlePayResult("-101", "下单网络错误");
                }
            }

            @Override
            public void onFailure(String error) {
                Log.i(LOG_TAG,"SDK服务器下单失败");
            }
        });

        }catch (Exception e)
        {
            // Malformed order JSON ends here, printed but with nothing sent to the callback.
            e.printStackTrace();
        }
    }

    // msg格式: {"consumable":[...], "nonConsumable":[...], "subs":[...]}
    public void queryInventory(String msg,GDQueryInventoryCallback callback){
        // When the client is not connected, "-2001" goes straight to the given callback, which is
        // not stored for later.
        if(mBillingClient == null || !mBillingClient.isReady()){
            try {
                JSONObject queryInventoryResult = new JSONObject();
                queryInventoryResult.putOpt("status","-2001");
                callback.onCallback(queryInventoryResult.toString());
            }catch (JSONException e)
            {
                e.printStackTrace();
            }
            return;
        }
        _queryInventoryCallback = callback;
        List<String> consumeInAppSkuList = new ArrayList<>();
        List<String> nonConsumeSkuList = new ArrayList<>();
        List<String> subsSkuList = new ArrayList<>();
        if(msg != null) {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                if(jsonObject.has("consumable")){
                    // getString returns the array's JSON text, which is parsed again into an
                    // array.
                    JSONArray consumeArr = new JSONArray(jsonObject.getString("consumable"));
                    for (int i = 0;i<consumeArr.length();i++){
                        // A non-string element throws here. The catch below then stops parsing,
                        // but the ids collected so far are still queried.
                        String sku = (String) consumeArr.get(i);
                        // Consumables are also added to the persistent list, which later decides
                        // consume versus acknowledge.
                        if(!mConsumableInAppSkuList.contains(sku)){
                            mConsumableInAppSkuList.add(sku);
                        }
                        consumeInAppSkuList.add(sku);
                    }
                }
                if(jsonObject.has("nonConsumable")){
                    JSONArray nonConsumeArr = new JSONArray(jsonObject.getString("nonConsumable"));
                    for (int i = 0;i<nonConsumeArr.length();i++){
                        String sku = (String) nonConsumeArr.get(i);
                        nonConsumeSkuList.add(sku);
                    }
                }
                if(jsonObject.has("subs")){
                    JSONArray subsArr = new JSONArray(jsonObject.getString("subs"));
                    for (int i = 0;i<subsArr.length();i++){
                        String sku = (String) subsArr.get(i);
                        subsSkuList.add(sku);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Consumable and non-consumable ids share one INAPP query, while subscriptions get their
        // own. Empty groups are skipped, so a null or unparseable msg queries nothing and the
        // callback is never invoked.
        List<String> inAppSkuList = new ArrayList<String>();
        inAppSkuList.addAll(consumeInAppSkuList);
        inAppSkuList.addAll(nonConsumeSkuList);
        if(inAppSkuList.size()!=0){
            List<QueryProductDetailsParams.Product> products = new ArrayList<>();
            for (String p:inAppSkuList ) {
                products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(p).setProductType(BillingClient.ProductType.INAPP).build());
            }
            querySkuDetailsAsync(products);
        }
        if(subsSkuList.size()!=0){
            List<QueryProductDetailsParams.Product> products = new ArrayList<>();
            for (String p:subsSkuList ) {
                products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(p).setProductType(BillingClient.ProductType.SUBS).build());
            }
            querySkuDetailsAsync(products);
        }
    }



}
