package com.jalvivio.client.android.app.orderahead.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalvivio.client.android.app.orderahead.R;
import com.google.gson.Gson;
import com.jalvivio.client.android.app.orderahead.api.model.CreateBasket;
import com.jalvivio.client.android.app.orderahead.api.model.Option;
import com.jalvivio.client.android.app.orderahead.api.model.OptionGroup;
import com.jalvivio.client.android.app.orderahead.api.model.Tax;
import com.jalvivio.client.android.app.util.AppUtil;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Helpers shared by the order-ahead screens. State without a Context goes to the settings of the app's context. */
public final class Utils {
    public static final int HEADLINES_FONT_TYPE = 1;
    public static final int SUB_HEADLINES_BOLD_FONT_TYPE = 2;
    public static final int SUB_HEADLINES_REGULAR_FONT_TYPE = 3;
    public static final int PRIMARY_FONT_TYPE = 4;
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 256;

    private static final String BASKET_PRODUCT_LIST_COUNT = "basketProductListCount";
    private static final String SELECTED_GIFT_CARD_AMOUNT = "selectedGiftCardAmount";
    private static final String GIFT_BALANCE = "giftBalance";
    private static final String BALANCE_PAYABLE = "balancePayable";
    private static final String PAYABLE_VALUE = "payableValue";
    private static final String RECENT_ORDERS_LIST = "recentOrdersList";
    private static final String IS_HOME_SCREEN_AVAILABLE = "isHomeScreenAvailable";
    private static final String DOES_SHOW_STORE_INFO_SCREEN = "doesShowStoreInfoScreen";
    private static final String IS_NEED_TO_REFRESH_PAYMENT_OPTION_SCREEN = "isNeedToRefreshPaymentOptionScreen";
    private static final String IS_SHOW_BACK_SCREEN = "isShowBackScreen";

    private static Context context;

    private Utils() {
    }

    /** Keeps the app's context for the helpers that take none (set at process start). */
    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when location may be used; otherwise asks for it (request code 256) and answers false. */
    public static boolean isLocationPermissionsEnabled(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        return false;
    }

    /** A progress dialog with the given title and message, not shown yet. */
    public static ProgressDialog showProgressDialog(Context context, int title, int message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getString(title));
        progressDialog.setMessage(context.getString(message));
        return progressDialog;
    }

    /** Applies the app's typeface for fontType to the views. */
    public static void convertTextViewFont(Context context, int fontType, TextView... textViews) {
        Typeface typeface = fontType == HEADLINES_FONT_TYPE || fontType == SUB_HEADLINES_BOLD_FONT_TYPE
                ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
        for (TextView textView : textViews) {
            if (textView != null) {
                textView.setTypeface(typeface);
            }
        }
    }

    /** The id of the drawable of that name, 0 when there is none. */
    public static int getDrawableResourceID(Context context, String name) {
        return name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** The array resources key_0, key_1, ... in order. */
    public static List<TypedArray> getMultiTypedArray(Context context, String key) {
        List<TypedArray> arrays = new ArrayList<>();
        Resources resources = context.getResources();
        for (int i = 0; ; i++) {
            int id = resources.getIdentifier(key + "_" + i, "array", context.getPackageName());
            if (id == 0) {
                return arrays;
            }
            arrays.add(resources.obtainTypedArray(id));
        }
    }

    /** The number in text, 0 when it is none (AppUtil's rule). */
    public static int parseInt(String text) {
        return AppUtil.parseInt(text);
    }

    public static String convertToTwoDecimal(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    public static String convertToTwoDecimalWithDollarSymbol(double value) {
        return "$" + convertToTwoDecimal(value);
    }

    public static String convertToTwoDecimalWithDollarSymbolWithDiscount(double value) {
        return "-$" + convertToTwoDecimal(Math.abs(value));
    }

    public static String getLastFourNumber(String number) {
        return number == null || number.length() <= 4 ? number : number.substring(number.length() - 4);
    }

    public static int getBasketProductListCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(BASKET_PRODUCT_LIST_COUNT, 0);
    }

    public static void clearBasketProductListCount(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(BASKET_PRODUCT_LIST_COUNT).apply();
    }

    /** Clears the contact details a guest gave for the last order. */
    public static void clearGuestinfo() {
        prefs().edit().remove("firstname").remove("lastname").remove("emailaddress").remove("contactnumber").apply();
    }

    public static String getSelectedGiftCardAmount() {
        return prefs().getString(SELECTED_GIFT_CARD_AMOUNT, "");
    }

    public static boolean isSelectedGiftCardAmountAvailable() {
        return !TextUtils.isEmpty(getSelectedGiftCardAmount());
    }

    public static void clearSelectedGiftCardAmount() {
        prefs().edit().remove(SELECTED_GIFT_CARD_AMOUNT).apply();
    }

    public static String getGiftBalance() {
        return prefs().getString(GIFT_BALANCE, "");
    }

    public static String getBalancePayable() {
        return prefs().getString(BALANCE_PAYABLE, "");
    }

    public static void saveBalancePayable(String value) {
        prefs().edit().putString(BALANCE_PAYABLE, value).apply();
    }

    public static String getPayableValue() {
        return prefs().getString(PAYABLE_VALUE, "");
    }

    public static void savePayableValue(String value) {
        prefs().edit().putString(PAYABLE_VALUE, value).apply();
    }

    public static void saveRecentOrdersList(String body) {
        prefs().edit().putString(RECENT_ORDERS_LIST, body).apply();
    }

    public static void saveIsHomeScreenAvailable(boolean available) {
        prefs().edit().putBoolean(IS_HOME_SCREEN_AVAILABLE, available).apply();
    }

    public static void saveDoesShowStoreInfoScreen(boolean show) {
        prefs().edit().putBoolean(DOES_SHOW_STORE_INFO_SCREEN, show).apply();
    }

    public static void saveIsNeedToRefreshPaymentOptionScreen(boolean refresh) {
        prefs().edit().putBoolean(IS_NEED_TO_REFRESH_PAYMENT_OPTION_SCREEN, refresh).apply();
    }

    public static void setIsShowBackScreen(boolean show) {
        prefs().edit().putBoolean(IS_SHOW_BACK_SCREEN, show).apply();
    }

    /** Back to the home grid (the app's launcher), dropping the screens above it. */
    public static void showHomeScreen(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void showToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showInternetConnectionAlertMsg(Activity activity) {
        showAppDialog(activity, "", activity.getString(R.string.no_internet_text), 0, 0, false, null);
    }

    public static void showDevelopmentInProgressMsg(Activity activity) {
        showToastMessage(activity, "Development in Progress");
    }

    /** Shows the message of an error answer ({"message": ...}), or the error itself. */
    public static void showServiceErrorMessage(Activity activity, Object error) {
        String text = String.valueOf(error);
        try {
            text = new JSONObject(text).optString("message", text);
        } catch (Exception e) {
            // not JSON: the text itself
        }
        showToastMessage(activity, text);
    }

    /** A message dialog with an OK button. */
    public static void showValidSelectionDialog(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.ok, null).show();
    }

    /** A dialog with title (none when empty) and message; listener (DialogInterface.OnClickListener or null) gets OK. */
    public static void showAppDialog(Activity activity, String title, String message, int height, int width,
                                     boolean cancelable, Object listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(R.string.ok, (android.content.DialogInterface.OnClickListener) listener);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.show();
    }

    /** The Olo auth token of the user: the loyalty session's access token, "" for a guest. */
    public static String getAuthToken(Context context) {
        return AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn() ? AppUtil.sPxAPI.getTokenInfo().getAccessToken() : "";
    }

    /** The fee rows to show: the fees with an amount (none for no list). */
    public static List<Tax> getFeesBasedOnConfiguration(List<Tax> fees, Context context) {
        List<Tax> shown = new ArrayList<>();
        if (fees != null) {
            for (Tax fee : fees) {
                if (fee.getAmount() > 0) {
                    shown.add(fee);
                }
            }
        }
        return shown;
    }

    /** Unchecks every option of the groups, nested ones too, and zeroes their quantities. */
    public static void clearSelectedItem(List<OptionGroup> groups) {
        for (OptionGroup group : groups) {
            for (Option option : group.getOptions()) {
                option.setChecked("false");
                option.setChoiceQuantity(0);
                clearSelectedItem(option.getModifiers());
            }
        }
    }

    public static void saveBasketProductListCount(Context context, int count) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(BASKET_PRODUCT_LIST_COUNT, count).apply();
    }

    public static void saveGiftBalance(String value) {
        prefs().edit().putString(GIFT_BALANCE, value).apply();
    }

    public static boolean isNeedToRefreshPaymentOptionScreen() {
        return prefs().getBoolean(IS_NEED_TO_REFRESH_PAYMENT_OPTION_SCREEN, false);
    }

    /** The alcohol notice; closing it tells the screen (an AlcoholAlertCall) to show its notice link again. */
    public static void showAlcoholContentdialog(final Activity activity) {
        new AlertDialog.Builder(activity).setMessage(R.string.alcohol_content_dialog_text)
                .setPositiveButton(R.string.ok, null).setOnDismissListener(dialog -> {
                    if (activity instanceof AlcoholAlertCall) {
                        ((AlcoholAlertCall) activity).ShowAlcoholAlert();
                    }
                }).show();
    }

    /** A notification that the tracked trip to siteIdentifier reached the stage kind ("Approach" or "Arrive"). */
    public static void showNotification(Context context, String siteIdentifier, String kind) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("pickup", "Pickup", NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(kind.hashCode(), new Notification.Builder(context, "pickup").setSmallIcon(android.R.drawable.ic_dialog_map)
                .setContentTitle(kind).setContentText(kind + ": " + siteIdentifier).build());
    }

    /** Shows the order step the screen is at ("Payment", "Checkout") in the step bar. */
    public static void showOrderProgressBar(Activity activity, LinearLayout bar, String step) {
        bar.removeAllViews();
        TextView label = new TextView(activity);
        label.setText(step);
        bar.addView(label);
    }

    /** A catering time ("yyyyMMdd HH:mm") as "MMM dd @ hh:mm a"; other text as it is. */
    public static String getCateringTimeDetails(Context context, String time) {
        Date date = convertDate(time);
        return date == null ? time : new SimpleDateFormat("MMM dd @ hh:mm a", Locale.US).format(date);
    }

    /** An Olo time ("yyyyMMdd HH:mm") as a date, null when it is none. */
    public static Date convertDate(String time) {
        try {
            return new SimpleDateFormat("yyyyMMdd HH:mm", Locale.US).parse(time);
        } catch (Exception e) {
            return null;
        }
    }

    /** The vehicle the user drives to a pickup (settings "vehicleMake", "vehicleModel"; "" when none was given). */
    public static String getVehicleMake() {
        return prefs().getString("vehicleMake", "");
    }

    public static String getVehicleModel() {
        return prefs().getString("vehicleModel", "");
    }

    /** The catering basket kept on the device (null when there is none). */
    public static CreateBasket retriveMnCreateBasket() {
        return new Gson().fromJson(prefs().getString("mmCreateBasket", "null"), CreateBasket.class);
    }

    public static void saveMmCreateBasketResponse(Context context, CreateBasket basket) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("mmCreateBasket", new Gson().toJson(basket)).apply();
    }
}
