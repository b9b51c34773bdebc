package com.jalvivio.client.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiBase;
import com.jalvivio.client.android.app.util.AppUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/** Starts the stub servers for a test or a run, points the app at them, signs in as the seed account. */
public final class HomeTestSupport {
    private HomeTestSupport() {
    }

    /** Starts the stubs on a free port and points every service address of the (started) app at them. */
    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start(0);
        ApiBase.OLO_BASE_URL = server.url("/olo/");
        ApiBase.OD_BASE_URL = server.url("/od/");
        ApiBase.LOYALTY_BASE_URL = server.url("/loyalty/");
        ApiBase.VAULT_BASE_URL = server.url("/vault/");
        ApiBase.GEOCODE_BASE_URL = server.url("/geocode/");
        return server;
    }

    /**
     * As after an earlier sign-in: the loyalty stub's token answer for the seed account, taken by fillTokenInfo; then
     * what a sign-in leaves behind, from the account the app's PxAPI fetches, under the keys and helpers the code
     * reads them with: "emailaddress" and "MobileNumber" (PreferencesManager), "EmailId", "userFirstName",
     * "userLastName" and "mobile_number" (AppUtil).
     */
    public static void signIn(StubServer server) throws Exception {
        JsonObject account = server.seed.getAsJsonObject("account");
        JSONObject body = new JSONObject().put("grant_type", "password")
                .put("username", account.get("email").getAsString()).put("password", account.get("password").getAsString());
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url("/loyalty/oauth/token")).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            AppUtil.sPxAPI.fillTokenInfo(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        JSONObject user = AppUtil.sPxAPI.getAccountInformation();
        Context context = RuntimeEnvironment.getApplication();
        PreferencesManager prefs = new PreferencesManager(context);
        prefs.setStringValue("emailaddress", user.getString("email"));
        prefs.setStringValue("MobileNumber", user.getString("phone"));
        AppUtil.saveStringToPrefs(context, "EmailId", user.getString("email"));
        AppUtil.saveStringToPrefs(context, "userFirstName", user.getString("firstName"));
        AppUtil.saveStringToPrefs(context, "userLastName", user.getString("lastName"));
        AppUtil.saveStringToPrefs(context, "mobile_number", user.getString("phone"));
    }

    /** Runs the main looper until condition holds (answers from the servers arrive on it), at most about 5 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Launches the app's launcher as Android would (MAIN/LAUNCHER resolved by the package manager). */
    public static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(launcherClass, launch).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The home tile of that page: its position in the grid (the "home_content_N" resources, in order). */
    public static int position(Context context, String page) {
        List<TypedArray> tiles = Utils.getMultiTypedArray(context, "home_content");
        for (int i = 0; i < tiles.size(); i++) {
            if (page.equals(tiles.get(i).getString(0))) {
                return i;
            }
        }
        throw new IllegalArgumentException("no tile " + page);
    }

    /** The tile view of that page, scrolled into the grid. */
    public static View tile(Activity activity, String page) {
        RecyclerView grid = activity.findViewById(R.id.homeRecyclerView);
        int position = position(activity, page);
        grid.scrollToPosition(position);
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the tile of that page as a user would. */
    public static void tap(Activity activity, String page) {
        tile(activity, page).findViewById(R.id.optionsLayout).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the shown TextViews under view, in order. */
    public static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
