/*
 * Looks up listing details for one fixed package name through a MarketSession authenticated with a
 * Google account token, and logs the category and description of the first result. The appCategory
 * method does this on a new raw thread. The appInfo method does it on a single-thread executor and
 * first checks that a Google account exists. Both get their token from updateToken and send caught
 * exceptions to HandleTryCatchException.
 */
package com.pelranix.sdmv2.utils.apps_info;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;
import com.gc.android.market.api.MarketSession;
import com.gc.android.market.api.model.Market;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppInfo {

    public static void appCategory(Activity activity) {
        // updateToken calls the blocking AccountManagerFuture.getResult, so the whole lookup runs
        // off the main thread.
        new Thread(() -> {

            try {
                MarketSession session = new MarketSession();
                // If updateToken catches one of its listed exceptions, it returns its initial
                // value, and that value is still set on the session.
                String token = updateToken(false, activity);
                session.setAuthSubToken(token);

                String query = "pname:com.metago.astro";
                long startIndex = 0;
                int entriesCount = 10;
                boolean withExtendedInfo = true;

                // The request asks for at most 10 entries starting at index 0, with extended info
                // so that category and description are present.
                Market.AppsRequest appsRequest = Market.AppsRequest.newBuilder()
                        .setQuery(query)
                        .setStartIndex(startIndex)
                        .setEntriesCount(entriesCount)
                        .setWithExtendedInfo(withExtendedInfo)
                        .build();


                session.append(appsRequest, (context, response) -> {

                    List<Market.App> appList = response.getAppList();

                    // Only the first app in the response is read, even though up to 10 may come
                    // back.
                    if (appList.size() > 0) {
                        String mCategory = response.getApp(0).getExtendedInfo().getCategory();
                        String description = response.getApp(0).getExtendedInfo().getDescription();
                        Log.v("Android Category", mCategory);
                        Log.v("Android description", description);
                    }

                    Log.v("Market API", "Got response");
                });
                session.flush();

            } catch (Exception e) {
                e.printStackTrace();
                new HandleTryCatchException(activity, activity, e);
            }

        }).start();
    }

    /**
     * Returns the token for the first "com.google" account with token type "android". With
     * invalidateToken true, it drops the cached token and recurses once with false, so the
     * recursion is at most one level deep.
     */
    private static String updateToken(boolean invalidateToken, Activity activity) {
        String authToken = "null";
        try {
            //Get an auth token
            AccountManager am = AccountManager.get(activity);

            // An empty array makes accounts[0] throw ArrayIndexOutOfBoundsException, which is not
            // in the catch list below and reaches the caller.
            Account[] accounts = am.getAccountsByType("com.google");
            AccountManagerFuture<Bundle> accFut;
            // The Activity overload lets the system show any account prompt itself. The other
            // overload passes false for notifyAuthFailure.
            if (activity != null) accFut = am.getAuthToken(accounts[0], "android", null, activity, null, null);
            else accFut = am.getAuthToken(accounts[0], "android", null, false, null, null);

            // getResult blocks until the token arrives or the user answers a prompt, and this is
            // why callers run on a background thread.
            Bundle authTokenBundle = accFut.getResult();
            authToken = authTokenBundle.getString(AccountManager.KEY_AUTHTOKEN);

            // Invalidating only clears the cached token, so a second call is needed to fetch a new
            // one.
            if (invalidateToken) {
                am.invalidateAuthToken("com.google", authToken);
                authToken = updateToken(false, activity);
            }

        } catch (SecurityException | OperationCanceledException | IOException | AuthenticatorException e) {
            e.printStackTrace();
            new HandleTryCatchException(activity, activity, e);
        }

        return authToken;
    }

    public static void appInfo(Activity activity) {
        final ExecutorService backGroundEcecutor = Executors
                .newSingleThreadExecutor();
        final Handler uiHandler = new Handler(Looper.getMainLooper());

        backGroundEcecutor.execute(() -> {

            try {
                AccountManager accountManager = AccountManager.get(activity.getBaseContext());
                Account[] accounts = accountManager.getAccountsByType("com.google");

                // This guard keeps updateToken from indexing an empty account array. With no
                // account, the session is skipped and nothing is logged.
                if (accounts.length > 0) {


                    MarketSession session = new MarketSession();
                    String token = updateToken(false, activity);
                    session.setAuthSubToken(token);

                    String query = "pname:com.metago.astro";
                    long startIndex = 0;
                    int entriesCount = 10;
                    boolean withExtendedInfo = true;

                    Market.AppsRequest appsRequest = Market.AppsRequest.newBuilder()
                            .setQuery(query)
                            .setStartIndex(startIndex)
                            .setEntriesCount(entriesCount)
                            .setWithExtendedInfo(withExtendedInfo)
                            .build();

                    session.append(appsRequest, (context, response) -> {

                        List<Market.App> appList = response.getAppList();

                        if (appList.size() > 0) {
                            String mCategory = response.getApp(0).getExtendedInfo().getCategory();
                            String description = response.getApp(0).getExtendedInfo().getDescription();
                            Log.v("Android Category", mCategory);
                            Log.v("Android description", description);
                        }

                        Log.v("Market API", "Got response");
                    });
                    session.flush();

                }

            } catch (SecurityException e) {
                e.printStackTrace();
                new HandleTryCatchException(activity, activity, e);
            }

            uiHandler.post(() -> {

            });

        });

    }
}
