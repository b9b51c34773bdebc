package com.jalvivio.client.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvivio.client.android.app.activity.Balance;
import com.jalvivio.client.android.app.activity.CardSettingActivityDesign1;
import com.jalvivio.client.android.app.activity.EmbeddedBrowserVideo;
import com.jalvivio.client.android.app.activity.EmbeddedBrowserWeb;
import com.jalvivio.client.android.app.activity.HomeScreen;
import com.jalvivio.client.android.app.activity.MyAccountActivityDesign1;
import com.jalvivio.client.android.app.activity.OloSSO;
import com.jalvivio.client.android.app.activity.QRScreen;
import com.jalvivio.client.android.app.activity.QrCheckinDesign1;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.activity.HomeActivity;
import com.jalvivio.client.android.app.orderahead.activity.NewOrderActivity;
import com.jalvivio.client.android.app.orderahead.adapter.HomeContentGridAdapter;
import com.jalvivio.client.android.app.util.AppUtil;
import com.popdeem.sdk.core.PopdeemHomeActivity;
import com.popdeem.sdk.core.PopdeemSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;

/** The home grid (olo configuration): start, tile dispatch, check-in, recharge and logout against the loyalty stub. */
@RunWith(RobolectricTestRunner.class)
public class HomeGridTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = HomeTestSupport.startServer();
        QrCheckinDesign1.isCheckInTimerRunning = false;
        QrCheckinDesign1.stringTimerHashMap.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Signed in, at the seed's store "101", GPS on and location permitted: the check-in tile may check in. */
    private Activity readyToCheckIn() throws Exception {
        HomeTestSupport.signIn(server);
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity home = HomeTestSupport.launch();
        ((HomeActivity) home).saveStoreObject(AppUtil.sPxAPI.getStoresByCodeNumber(home, "101"));
        return HomeTestSupport.launch();
    }

    @Test
    public void startShowsTheGridWithTheTilesOfTheResources() throws Exception {
        Activity home = HomeTestSupport.launch();
        assertTrue(home instanceof HomeActivity);
        List<String> texts = new ArrayList<>();
        HomeTestSupport.collectTexts(home.findViewById(R.id.homeRecyclerView), texts);
        assertEquals("New Order", texts.get(0));
        assertEquals(home.getString(R.string.checkin_button_label), texts.get(1));
        assertEquals("Recent Orders", texts.get(2));
        ImageView icon = HomeTestSupport.tile(home, "message").findViewById(R.id.contentImageView);
        assertEquals(R.drawable.home_icon_message, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void offlineATapShowsTheNoInternetToastAndOpensNothing() throws Exception {
        Activity home = HomeTestSupport.launch();
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HomeTestSupport.tap(home, "myaccount");
        assertEquals(home.getString(R.string.no_internet_text), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(home));
    }

    @Test
    public void eachTilePageOpensWhatItsBranchNames() throws Exception {
        HomeTestSupport.signIn(server);
        Activity home = HomeTestSupport.launch();
        Thread.sleep(1100); // the locations tile ignores taps within a second of the grid's start
        Object[][] pages = {
                {"locations", NewOrderActivity.class}, {"recentorder", "RecentOrdersActivity"},
                {"myaccount", Balance.class}, {"pbmtransactionlist", "PBMTransactionListActivity"},
                {"favoriteorder", "FavoriteStoreActivity"}, {"referafriend", "ReferFriend"}, {"message", "Messages"},
                {"basket", NewOrderActivity.class}, {"transactionhistory", "TransactionHistoryDesign1"},
                {"rewards", "RewardActivity"}, {"rewardyourself", "RewardYourself"},
                {"securitypage", "SecurityPageActivity"}, {"cardsetting", CardSettingActivityDesign1.class},
                {"mobilenotification", "LocationSettings"}, {"switch", "AddCard"}, {"editaccount", "EditAccount"},
                {"paytronixfacebook", EmbeddedBrowserWeb.class}, {"paytronixtwitter", EmbeddedBrowserWeb.class},
                {"popdeem", PopdeemHomeActivity.class}, {"thirdpartysso:0", OloSSO.class}, {"olo", OloSSO.class},
                {"ssso", EmbeddedBrowserWeb.class}, {"msso", "MultiSSO"}, {"url", EmbeddedBrowserVideo.class}};
        for (Object[] page : pages) {
            HomeTestSupport.tap(home, (String) page[0]);
            Intent intent = nextStarted(home);
            assertNotNull(page[0] + " opens nothing", intent);
            String target = page[1] instanceof Class ? ((Class<?>) page[1]).getName() : (String) page[1];
            assertTrue(page[0] + " opened " + intent.getComponent(), intent.getComponent().getClassName().endsWith(target));
            assertNull(nextStarted(home));
        }
        // the branches' extras and flags
        HomeTestSupport.tap(home, "cardsetting");
        Intent cardSetting = nextStarted(home);
        assertEquals("Card Settings", cardSetting.getStringExtra("title"));
        assertEquals("drawer", cardSetting.getStringExtra("from"));
        assertTrue((cardSetting.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        HomeTestSupport.tap(home, "thirdpartysso:0");
        Intent partner = nextStarted(home);
        assertEquals(0, partner.getIntExtra("MultiThiredParySsoApiPositionArg", -1));
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT,
                partner.getFlags());
        HomeTestSupport.tap(home, "url");
        Intent video = nextStarted(home);
        assertEquals("http://127.0.0.1:8585/videos", video.getStringExtra("url"));
        assertEquals("video", video.getStringExtra("type"));
        assertEquals("Videos", video.getStringExtra("title"));
        assertEquals(AppUtil.sPxAPI.getCardNumber(), PopdeemSDK.getThirdPartyToken());
        // privacy leaves the app for the device's browser
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8585/privacy"));
        HomeTestSupport.tap(home, "privacy");
        assertEquals("Browser not found", ShadowToast.getTextOfLatestToast());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(view, browser);
        HomeTestSupport.tap(home, "privacy");
        assertEquals(view.getData(), nextStarted(home).getData());
    }

    @Test
    public void locationsTapsWithinASecondAreIgnored() throws Exception {
        Activity home = HomeTestSupport.launch();
        HomeTestSupport.tap(home, "locations");
        assertNull(nextStarted(home));
        Thread.sleep(1100);
        HomeTestSupport.tap(home, "locations");
        HomeTestSupport.tap(home, "locations");
        assertEquals(NewOrderActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertNull(nextStarted(home));
    }

    @Test
    public void withDesign1TheTilesOpenTheDesign1Screens() throws Exception {
        Activity home = HomeTestSupport.launch();
        HomeContentGridAdapter.GetInstance().isDesignOneEnabled = true;
        HomeTestSupport.tap(home, "myaccount");
        Intent intent = nextStarted(home);
        assertEquals(MyAccountActivityDesign1.class.getName(), intent.getComponent().getClassName());
        assertEquals("My Account", intent.getStringExtra("title"));
        HomeTestSupport.tap(home, "switch");
        assertTrue(nextStarted(home).getComponent().getClassName().endsWith("SwitchNewDesign1"));
    }

    @Test
    public void checkInShowsTheCodeWithItsTimerAndASecondTapReopensIt() throws Exception {
        Activity home = readyToCheckIn();
        HomeTestSupport.tap(home, "checkin");
        ShadowActivity shadow = shadowOf(home);
        HomeTestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = nextStarted(home);
        assertEquals(QrCheckinDesign1.class.getName(), intent.getComponent().getClassName());
        assertEquals("101", intent.getStringExtra("GroupCode"));
        assertEquals(300000, intent.getLongExtra("auto_interval", 0));
        String code = intent.getStringExtra("checkincode");
        assertTrue(code, code.matches("\\d{6}"));

        QrCheckinDesign1 screen = Robolectric.buildActivity(QrCheckinDesign1.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(code, ((TextView) screen.findViewById(R.id.checkInCodeTextView)).getText().toString());
        String validity = ((TextView) screen.findViewById(R.id.checkInValidityTextView)).getText().toString();
        assertTrue(validity, validity.matches("Valid for 4:5\\d"));

        HomeTestSupport.tap(home, "checkin");
        Intent again = nextStarted(home);
        assertEquals(QrCheckinDesign1.class.getName(), again.getComponent().getClassName());
        assertEquals(code, again.getStringExtra("checkincode"));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT, again.getFlags());

        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertFalse(QrCheckinDesign1.isCheckInTimerRunning);
        assertEquals(screen.getString(R.string.check_in_expired_text),
                ((TextView) screen.findViewById(R.id.checkInValidityTextView)).getText().toString());
    }

    @Test
    public void checkInWithoutLocationPermissionAsksForIt() throws Exception {
        Activity home = HomeTestSupport.launch();
        HomeTestSupport.tap(home, "checkin");
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted(home).getAction());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[1]);
    }

    @Test
    public void withTheQrCodeFeatureCheckInOpensQrScreenWithTheMobileNumberTheSignInLeft() throws Exception {
        Activity home = readyToCheckIn();
        // the feature comes from the homescreen_button_feature resource, "qrcheckin" in both configurations
        java.lang.reflect.Field feature = HomeContentGridAdapter.class.getDeclaredField("checkingFeature");
        feature.setAccessible(true);
        feature.set(HomeContentGridAdapter.GetInstance(), "qrcode");
        HomeTestSupport.tap(home, "checkin");
        assertEquals(QRScreen.class.getName(), nextStarted(home).getComponent().getClassName());
        assertEquals(AppUtil.sPxAPI.getCardNumber(), AppUtil.getStringToPrefs(home, "printed_card_number"));
    }

    @Test
    public void rechargeOpensBalanceWithTheAccountOfTheLoyaltyService() throws Exception {
        HomeTestSupport.signIn(server);
        Activity home = HomeTestSupport.launch();
        HomeTestSupport.tap(home, "recharge");
        ShadowActivity shadow = shadowOf(home);
        HomeTestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = nextStarted(home);
        assertEquals(Balance.class.getName(), intent.getComponent().getClassName());
        assertEquals(((HomeActivity) home).getAccInfo(), intent.getSerializableExtra("AccountInformationArg"));
        Balance balance = Robolectric.buildActivity(Balance.class, intent).setup().get();
        assertEquals("Balance: $12.50 (120 points)", ((TextView) balance.findViewById(R.id.balanceTextView)).getText().toString());
    }

    @Test
    public void logoutEndsTheLoyaltySessionAndGoesToTheSignedOutHome() throws Exception {
        HomeTestSupport.signIn(server);
        String token = AppUtil.sPxAPI.getTokenInfo().getAccessToken();
        Activity home = HomeTestSupport.launch();
        HomeTestSupport.tap(home, "logout");
        ShadowActivity shadow = shadowOf(home);
        HomeTestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(HomeScreen.class.getName(), nextStarted(home).getComponent().getClassName());
        assertFalse(AppUtil.sPxAPI.isSignedIn());
        HttpURLConnection account = (HttpURLConnection) new URL(server.url("/loyalty/account")).openConnection();
        account.setRequestProperty("Authorization", "Bearer " + token);
        assertEquals(401, account.getResponseCode());
    }
}
