/*
 * Robolectric tests drive the launcher's home grid against a stub server that setUp starts fresh
 * and tearDown stops for each test. Each test launches the app through HomeTestSupport, taps tiles
 * by their page name, then reads the intents those taps started from the activity's shadow. Some
 * tests assert on screens built from those intents or on the stub's answers. The two helpers layer
 * their preconditions in order: signedInWithLocation signs in, grants location and enables GPS
 * before launching, and readyToCheckIn adds the saved store "101" on top and launches a second
 * grid that starts with it.
 */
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
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.activity.Balance;
import com.jalvivio.client.android.app.activity.CardSettingActivityDesign1;
import com.jalvivio.client.android.app.activity.EmbeddedBrowserVideo;
import com.jalvivio.client.android.app.activity.EmbeddedBrowserWeb;
import com.jalvivio.client.android.app.activity.HomeScreen;
import com.jalvivio.client.android.app.activity.MyAccountActivityDesign1;
import com.jalvivio.client.android.app.activity.OloSSO;
import com.jalvivio.client.android.app.activity.QRScreen;
import com.jalvivio.client.android.app.activity.QrCheckinDesign1;
import com.jalvivio.client.android.app.orderahead.BasketTestSupport;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.activity.AddItemQuantityActivity;
import com.jalvivio.client.android.app.orderahead.activity.BasketActivity;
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
    /**
     * Created anew in setUp for every test; its url() gives the addresses that
     * HomeTestSupport.startServer pointed the app's services at.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = HomeTestSupport.startServer();
        // QrCheckinDesign1 keeps its timer flag and per-code timers in static fields, which
        // launching a new activity does not reset, so a check-in from an earlier test would
        // otherwise still count as running.
        QrCheckinDesign1.isCheckInTimerRunning = false;
        QrCheckinDesign1.stringTimerHashMap.clear();
    }

    @After
    public void tearDown() {
        // Each test gets its own server on a free port, so stopping it here leaves nothing shared
        // with the next test.
        server.stop();
    }

    /**
     * Removes and returns the oldest intent the activity started that has not been read yet, or
     * null when none is left. Calling it again after a tap therefore checks that the tap started
     * exactly one activity.
     */
    private Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The launcher, signed in, with GPS on and location permitted. */
    private Activity signedInWithLocation() throws Exception {
        HomeTestSupport.signIn(server);
        Context context = RuntimeEnvironment.getApplication();
        // Both location permissions are granted on the application. Without them the check-in tile
        // asks for permission instead of checking in, as checkInWithoutLocationPermissionAsksForIt
        // shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Launching last means the grid starts with the sign-in, the permissions and GPS already
        // in place.
        return HomeTestSupport.launch();
    }

    /** Signed in, at the seed's store "101", GPS on and location permitted: the check-in tile may check in. */
    private Activity readyToCheckIn() throws Exception {
        Activity home = signedInWithLocation();
        ((HomeActivity) home).saveStoreObject(AppUtil.sPxAPI.getStoresByCodeNumber(home, "101"));
        // The first grid only served to save the store; this second launch builds a grid that
        // starts with store "101" saved, which the basket and check-in tiles then send.
        return HomeTestSupport.launch();
    }

    @Test
    public void startShowsTheGridWithTheTilesOfTheResources() throws Exception {
        Activity home = HomeTestSupport.launch();
        assertTrue(home instanceof HomeActivity);
        List<String> texts = new ArrayList<>();
        // collectTexts walks only visible views, depth first, and keeps non-empty TextViews. The
        // first three entries are therefore the labels of the first three tiles in grid order.
        HomeTestSupport.collectTexts(home.findViewById(R.id.homeRecyclerView), texts);
        assertEquals("New Order", texts.get(0));
        assertEquals(home.getString(R.string.checkin_button_label), texts.get(1));
        assertEquals("Recent Orders", texts.get(2));
        ImageView icon = HomeTestSupport.tile(home, "message").findViewById(R.id.contentImageView);
        // getCreatedFromResId names the drawable resource the icon was loaded from, so this checks
        // the tile's icon resource rather than the pixels.
        assertEquals(R.drawable.home_icon_message, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void offlineATapShowsTheNoInternetToastAndOpensNothing() throws Exception {
        Activity home = HomeTestSupport.launch();
        // A null active network makes the app see no connection, so the tile's tap is turned away
        // before any screen opens.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HomeTestSupport.tap(home, "myaccount");
        assertEquals(home.getString(R.string.no_internet_text), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(home));
    }

    @Test
    public void eachTilePageOpensWhatItsBranchNames() throws Exception {
        Activity home = readyToCheckIn();
        Thread.sleep(1100); // the locations tile ignores taps within a second of the grid's start
        // reorder and front are the only other flags the table below expects. Flags are compared
        // exactly, so a tile that adds or drops any flag fails.
        int reorder = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, front = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
        String web = "http://127.0.0.1:8585/";
        Object[][] pages = { // page, what it opens, its flags, then each extra: name, value
                {"locations", NewOrderActivity.class, 0}, {"recentorder", "RecentOrdersActivity", 0},
                {"myaccount", Balance.class, 0, "title", "My Account"}, {"pbmtransactionlist", "PBMTransactionListActivity", 0},
                {"favoriteorder", "FavoriteStoreActivity", 0}, {"referafriend", "ReferFriend", 0, "title", "Refer a Friend"},
                {"message", "Messages", 0, "title", "Messages"}, {"basket", NewOrderActivity.class, 0},
                {"transactionhistory", "TransactionHistoryDesign1", 0, "title", "History"},
                {"rewards", "RewardActivity", 0, "AccountInformationArg", null},
                {"rewardyourself", "RewardYourself", 0, "title", "Reward Yourself", "AccountInformationArg", null},
                {"securitypage", "SecurityPageActivity", 0, "title", "Security"},
                {"cardsetting", CardSettingActivityDesign1.class, reorder, "title", "Card Settings", "from", "drawer"},
                {"mobilenotification", "LocationSettings", reorder, "title", "Notifications"},
                {"switch", "AddCard", reorder, "title", "Switch Card"}, {"editaccount", "EditAccount", reorder, "title", "Edit Account"},
                {"paytronixfacebook", EmbeddedBrowserWeb.class, 0, "url", web + "social/facebook", "title", "Facebook", "type", "web"},
                {"paytronixtwitter", EmbeddedBrowserWeb.class, 0, "url", web + "social/twitter", "title", "Twitter", "type", "web"},
                {"popdeem", PopdeemHomeActivity.class, 0}, {"thirdpartysso:0", OloSSO.class, Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_TASK | front, "MultiThiredParySsoApiPositionArg", 0, "title", "Partner"},
                {"olo", OloSSO.class, front, "title", "Olo Sign-On"}, {"ssso", EmbeddedBrowserWeb.class, 0, "url", web + "sso", "title", "Single Sign-On"},
                {"msso", "MultiSSO", front, "title", "Multi Sign-On"},
                {"url", EmbeddedBrowserVideo.class, 0, "url", web + "videos", "title", "Videos", "type", "video"}};
        // Each row is tapped on the same grid; the nextStarted check at the end of the loop makes
        // sure every tap started one activity and nothing more.
        for (Object[] page : pages) {
            HomeTestSupport.tap(home, (String) page[0]);
            Intent intent = nextStarted(home);
            assertNotNull(page[0] + " opens nothing", intent);
            // A Class target is compared by its fully qualified name. A string target is only a
            // simple name, matched as a suffix of the started class name.
            String target = page[1] instanceof Class ? ((Class<?>) page[1]).getName() : (String) page[1];
            assertTrue(page[0] + " opened " + intent.getComponent(), intent.getComponent().getClassName().endsWith(target));
            // page[2] is boxed to an Integer and getFlags() to an Integer, so assertEquals
            // compares them by value.
            assertEquals(page[0] + " flags", page[2], intent.getFlags());
            // getExtras() returns null for an intent that carries none; an empty Bundle lets such
            // rows pass with a count of zero.
            Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
            // Each extra takes two cells after the first three. For example, the myaccount row has
            // 5 cells, so (5 - 3) / 2 = 1 extra, "title"; the cardsetting row has 7 cells, giving
            // 2 extras.
            assertEquals(page[0] + " extras " + extras.keySet(), (page.length - 3) / 2, extras.size());
            for (int i = 3; i < page.length; i += 2) {
                // containsKey comes first because get also returns null for an absent key. This
                // makes a null value in the table, as for rewards' AccountInformationArg, require
                // the key to be present with a null value.
                assertTrue(page[0] + " sends no " + page[i], extras.containsKey((String) page[i]));
                assertEquals(page[0] + " " + page[i], page[i + 1], extras.get((String) page[i]));
            }
            assertNull(nextStarted(home));
        }
        // After the popdeem tile has been tapped, the Popdeem SDK holds the signed-in card number
        // as its third-party token.
        assertEquals(AppUtil.sPxAPI.getCardNumber(), PopdeemSDK.getThirdPartyToken());
        // with a basket (as adding an item leaves it), the basket tile opens it for the grid's store
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("BasketID", "basket-1")
                .putString("StoreId", "1001").putInt("basketProductListCount", 1).apply();
        // With the BasketID, StoreId and a count of 1 saved above, this tap opens BasketActivity,
        // where the earlier tap in the loop opened NewOrderActivity.
        HomeTestSupport.tap(home, "basket");
        Intent basket = nextStarted(home);
        assertEquals(BasketActivity.class.getName(), basket.getComponent().getClassName());
        // The store comes from the one readyToCheckIn saved ("101"), while storeId comes from the
        // StoreId preference set just above.
        assertEquals("101", ((Store) basket.getSerializableExtra("store")).getCode());
        assertEquals("1001", basket.getStringExtra("storeId"));
        assertTrue(basket.getBooleanExtra("IsDashBoardScreenBasket", false) && basket.getBooleanExtra("IsBasketAvailable", false));
        assertEquals(0, basket.getFlags());
        // The four extras are store, storeId and the two booleans checked above, so nothing else
        // is sent.
        assertEquals(4, basket.getExtras().size());
        // privacy leaves the app for the device's browser
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8585/privacy"));
        HomeTestSupport.tap(home, "privacy");
        // With no activity resolving the intent, the tile shows a toast and starts nothing.
        assertEquals("Browser not found", ShadowToast.getTextOfLatestToast());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registering a resolver for exactly this intent makes the second tap hand the link to it.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(view, browser);
        HomeTestSupport.tap(home, "privacy");
        assertEquals(view.getData(), nextStarted(home).getData());
    }

    @Test
    public void locationsTapsWithinASecondAreIgnored() throws Exception {
        Activity home = HomeTestSupport.launch();
        for (int round = 0; round < 2; round++) { // (a launch itself may take over a second on a busy machine)
            // The first wait also covers the delay after launch, and each later wait lets a new
            // second begin before the double tap.
            Thread.sleep(1100);
            HomeTestSupport.tap(home, "locations");
            // This second tap falls within a second of the first one, so it must be ignored.
            HomeTestSupport.tap(home, "locations");
            assertEquals(NewOrderActivity.class.getName(), nextStarted(home).getComponent().getClassName());
            // Only the first tap of each pair may start NewOrderActivity.
            assertNull(nextStarted(home));
        }
    }

    @Test
    public void withDesign1TheTilesOpenTheDesign1Screens() throws Exception {
        Activity home = HomeTestSupport.launch();
        // The flag lives on the adapter singleton and is set after launch, so the taps that follow
        // take it up without a new grid.
        HomeContentGridAdapter.GetInstance().isDesignOneEnabled = true;
        HomeTestSupport.tap(home, "myaccount");
        Intent intent = nextStarted(home);
        assertEquals(MyAccountActivityDesign1.class.getName(), intent.getComponent().getClassName());
        assertEquals("My Account", intent.getStringExtra("title"));
        HomeTestSupport.tap(home, "switch");
        // The switch tile opens a Design1 screen matched only by its simple name.
        assertTrue(nextStarted(home).getComponent().getClassName().endsWith("SwitchNewDesign1"));
    }

    @Test
    public void checkInShowsTheCodeWithItsTimerAndASecondTapReopensIt() throws Exception {
        Activity home = readyToCheckIn();
        HomeTestSupport.tap(home, "checkin");
        ShadowActivity shadow = shadowOf(home);
        // The check-in screen opens only after a server answer, and answers arrive on the main
        // looper, so the looper is run until something starts.
        HomeTestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = nextStarted(home);
        assertEquals(QrCheckinDesign1.class.getName(), intent.getComponent().getClassName());
        assertEquals("101", intent.getStringExtra("GroupCode"));
        // 300000 ms is 5 minutes, the length of the countdown the screen shows.
        assertEquals(300000, intent.getLongExtra("auto_interval", 0));
        String code = intent.getStringExtra("checkincode");
        // The check-in code must be exactly six digits; it is also the assertion message when it
        // is not.
        assertTrue(code, code.matches("\\d{6}"));

        // The screen is built from the very intent the tile started, as Android would start it.
        QrCheckinDesign1 screen = Robolectric.buildActivity(QrCheckinDesign1.class, intent).setup().get();
        // Running the looper for one second lets the countdown tick at least once from 5:00.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(code, ((TextView) screen.findViewById(R.id.checkInCodeTextView)).getText().toString());
        String validity = ((TextView) screen.findViewById(R.id.checkInValidityTextView)).getText().toString();
        // After about a second of a 5:00 countdown the text reads 4:59 or a little less. The
        // pattern allows 4:50 to 4:59.
        assertTrue(validity, validity.matches("Valid for 4:5\\d"));

        // The timer is still running, so this tap must reopen the same code, without waiting for
        // the server, instead of asking for a new one.
        HomeTestSupport.tap(home, "checkin");
        Intent again = nextStarted(home);
        assertEquals(QrCheckinDesign1.class.getName(), again.getComponent().getClassName());
        assertEquals(code, again.getStringExtra("checkincode"));
        // CLEAR_TOP together with BROUGHT_TO_FRONT brings the running check-in screen back instead
        // of stacking a second one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT, again.getFlags());

        // Five minutes of looper time reach auto_interval, so the timer stops and the screen shows
        // the expired text.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertFalse(QrCheckinDesign1.isCheckInTimerRunning);
        assertEquals(screen.getString(R.string.check_in_expired_text),
                ((TextView) screen.findViewById(R.id.checkInValidityTextView)).getText().toString());
    }

    @Test
    public void backHomeAfterChoosingAStoreTheCheckInAndBasketTilesUseIt() throws Exception {
        Activity home = signedInWithLocation();
        Thread.sleep(1100); // the locations tile ignores taps within a second of the grid's start
        HomeTestSupport.tap(home, "locations");
        NewOrderActivity newOrder = BasketTestSupport.next(home, NewOrderActivity.class);
        // Choosing the Lakeside store during the order is what later makes both tiles use "102"
        // instead of a saved store.
        BasketTestSupport.tapRow(newOrder, "Lakeside");
        BasketTestSupport.tapRow(newOrder, "Cheeseburger  $6.50");
        // The item screen opens only after the menu answer arrives on the main looper.
        HomeTestSupport.waitFor(() -> shadowOf(newOrder).peekNextStartedActivity() != null);
        AddItemQuantityActivity item = BasketTestSupport.next(newOrder, AddItemQuantityActivity.class);
        item.findViewById(R.id.addToBasketButton).performClick();
        HomeTestSupport.waitFor(() -> shadowOf(item).peekNextStartedActivity() != null);
        BasketActivity basket = BasketTestSupport.next(item, BasketActivity.class);
        basket.onBackPressed();
        // Back from the basket only finishes it; the grid underneath is resumed by hand on the
        // next line.
        assertTrue(basket.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home); // the home grid is in front again

        ImageView icon = HomeTestSupport.tile(home, "basket").findViewById(R.id.contentImageView);
        // Once the basket has an item, the tile's icon switches to the full-basket drawable.
        assertEquals(R.drawable.home_full_basket_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        HomeTestSupport.tap(home, "basket");
        Intent basketTile = nextStarted(home);
        // Basket and check-in both follow the store chosen in the order ("102", storeId "1002").
        assertEquals("102", ((Store) basketTile.getSerializableExtra("store")).getCode());
        assertEquals("1002", basketTile.getStringExtra("storeId"));
        HomeTestSupport.tap(home, "checkin"); // no location alert: the check-in starts at that store
        HomeTestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent checkIn = nextStarted(home);
        assertEquals(QrCheckinDesign1.class.getName(), checkIn.getComponent().getClassName());
        assertEquals("102", checkIn.getStringExtra("GroupCode"));
    }

    @Test
    public void checkInWithoutLocationPermissionAsksForIt() throws Exception {
        Activity home = HomeTestSupport.launch();
        HomeTestSupport.tap(home, "checkin");
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted(home).getAction());
        // The permission request lists fine location second among the permissions it asks for.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[1]);
    }

    @Test
    public void withTheQrCodeFeatureCheckInOpensQrScreenWithTheMobileNumberTheSignInLeft() throws Exception {
        Activity home = readyToCheckIn();
        // the feature comes from the homescreen_button_feature resource, "qrcheckin" in both configurations
        java.lang.reflect.Field feature = HomeContentGridAdapter.class.getDeclaredField("checkingFeature");
        // checkingFeature is private, so reflection must open it before writing.
        feature.setAccessible(true);
        // Writing the field on the adapter singleton that the grid uses changes the check-in
        // branch without changing resources.
        feature.set(HomeContentGridAdapter.GetInstance(), "qrcode");
        HomeTestSupport.tap(home, "checkin");
        assertEquals(QRScreen.class.getName(), nextStarted(home).getComponent().getClassName());
        // The QR branch saves the card number under printed_card_number before opening QRScreen.
        assertEquals(AppUtil.sPxAPI.getCardNumber(), AppUtil.getStringToPrefs(home, "printed_card_number"));
    }

    @Test
    public void rechargeOpensBalanceWithTheAccountOfTheLoyaltyService() throws Exception {
        HomeTestSupport.signIn(server);
        Activity home = HomeTestSupport.launch();
        HomeTestSupport.tap(home, "recharge");
        ShadowActivity shadow = shadowOf(home);
        // Balance opens only after the loyalty service's account answer arrives, so the looper is
        // run until it does.
        HomeTestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = nextStarted(home);
        assertEquals(Balance.class.getName(), intent.getComponent().getClassName());
        // The account the grid fetched is passed on as the extra, so Balance shows it without a
        // new request.
        assertEquals(((HomeActivity) home).getAccInfo(), intent.getSerializableExtra("AccountInformationArg"));
        Balance balance = Robolectric.buildActivity(Balance.class, intent).setup().get();
        // The balance text is formatted from the stub's seed account.
        assertEquals("Balance: $12.50 (120 points)", ((TextView) balance.findViewById(R.id.balanceTextView)).getText().toString());
    }

    @Test
    public void logoutEndsTheLoyaltySessionAndGoesToTheSignedOutHome() throws Exception {
        HomeTestSupport.signIn(server);
        String other = AppUtil.sPxAPI.getTokenInfo().getAccessToken(); // a session of the same account elsewhere
        // A second sign-in of the same account yields a second, separate token; this one is the
        // session the app keeps.
        HomeTestSupport.signIn(server);
        String token = AppUtil.sPxAPI.getTokenInfo().getAccessToken();
        Activity home = HomeTestSupport.launch();
        HomeTestSupport.tap(home, "logout");
        ShadowActivity shadow = shadowOf(home);
        HomeTestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(HomeScreen.class.getName(), nextStarted(home).getComponent().getClassName());
        assertFalse(AppUtil.sPxAPI.isSignedIn());
        // Logout revokes the app's own token at the stub, which now answers 401.
        assertEquals(401, accountStatus(token));
        // The other session of the same account still answers 200, so logout ends only the app's
        // session.
        assertEquals(200, accountStatus(other));
    }

    /**
     * Sends a GET to the stub's account endpoint with the given bearer token and returns the HTTP
     * status. getResponseCode returns a 401 as a number instead of throwing, so callers can
     * compare it.
     */
    private int accountStatus(String token) throws Exception {
        HttpURLConnection account = (HttpURLConnection) new URL(server.url("/loyalty/account")).openConnection();
        account.setRequestProperty("Authorization", "Bearer " + token);
        // Only the status is read; the body is never fetched.
        return account.getResponseCode();
    }
}
