/*
 * Gathers app-wide helpers behind one lazily created instance plus static methods: JSON conversion
 * of image-path lists, date and density conversions, connectivity checks, an alert dialog with an
 * optional countdown on its positive button, app-data reset, file reading, IBAN validation and
 * small view effects. The dialog, its password field, the countdown Handler and the remaining
 * countdown time are shared state, so showAlertDialog, cancelTimerRunnable, closeDialog and
 * getEditText all act on the last dialog shown. isIBANValid uses getIbanPatterns and
 * getCountryPattern for a per-country length and coded pattern, turns that pattern into a regular
 * expression with regExpBuilder, then runs a mod-97 checksum.
 */
package com.ibm.de.ish.app.utils;

import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.sharepref.SharePrefManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    private static Utils instance = null;
    /**
     * Replaced with a freshly built table on every isIBANValid call.
     */
    private static HashMap<String, HashMap<String, String>> ibanPatterns = new HashMap();
    /**
     * The dialog most recently created by showAlertDialog; it stays set after dismissal, and a new
     * dialog is only built once this one is no longer showing.
     */
    public AlertDialog generalDialog;
    private AlertDialog dialogInstance;
    /**
     * A no-argument Handler binds to the Looper of the thread that runs the constructor, so the
     * first getInstance call decides which thread runs the countdown.
     */
    private final Handler handler = new Handler();
    /**
     * Milliseconds left on the positive-button countdown; static, so it is shared by every dialog
     * and read through getCurrentTime.
     */
    static long currentTime;
    /**
     * The password field of the last dialog built, kept even when it stayed hidden.
     */
    private EditText editText;

    public long getCurrentTime() {
        return currentTime;
    }




    /**
     * Wraps the list under the key "uniqueImagePaths" in a JSON object, the same shape
     * stringToStringList reads back.
     */
    public static String convertListToString(ArrayList<String> stringList) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uniqueImagePaths", new JSONArray(stringList));
        return jsonObject.toString();
    }




    private Utils() {
    }

    /**
     * Creates the instance lazily without locking; every later call returns that same object and
     * its shared dialog state.
     */
    public static Utils getInstance() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    public AlertDialog getDialogInstance() {
        return this.dialogInstance;
    }

    /**
     * Reverses convertListToString: a missing or non-array "uniqueImagePaths" gives an empty list,
     * while text that is not a JSON object throws JSONException. Each element is stored through
     * toString, so numbers come back as text.
     */
    public static ArrayList<String> stringToStringList(String jsonString) throws JSONException {
        JSONObject jObject = new JSONObject(jsonString);
        JSONArray jArray = jObject.optJSONArray("uniqueImagePaths");
        ArrayList<String> listdata = new ArrayList<>();
        if (jArray != null) {
            for (int i = 0; i < jArray.length(); i++) {
                listdata.add(jArray.get(i).toString());
            }
        }
        return listdata;
    }


    /**
     * Month is zero-based as in Calendar. Both calendars carry the current time of day and set
     * changes only the date, and myDate is created after today. Passing today's date therefore
     * returns true, and only earlier dates return false.
     */
    public static boolean isAfterToday(int year, int month, int day) {
        Calendar today = Calendar.getInstance();
        Calendar myDate = Calendar.getInstance();
        myDate.set(year, month, day);

        if (myDate.before(today)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Multiplies by the display density and adds 0.5 before truncating, which rounds to the
     * nearest integer: density 2.625 and input 10 give 26.25 + 0.5 = 26.75, so 26.
     */
    public static int GetDipsFromPixel(Context context, int pixel) {
        // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixel * scale + 0.5f);

    }

    /**
     * Same scaling as GetDipsFromPixel: the input is multiplied by density and rounded to the
     * nearest integer.
     */
    public static int GetPixelFromDips(Context context, float pixels) {
        // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);

    }

    /**
     * Reads date as epoch milliseconds and formats it with outputPattern. Non-numeric or null
     * input makes Long.parseLong throw NumberFormatException, which is swallowed, so the result is
     * then an empty string.
     */
    public static String convertDate(String date, String outputPattern) {
        String convertedDate = "";
        try {
            long dateLong = Long.parseLong(date);
            CharSequence dateFormat = DateFormat.format(outputPattern, dateLong);
            convertedDate = dateFormat.toString();

        } catch (NumberFormatException e) {
        }
        return convertedDate;
    }

    /**
     * Reports only whether the system has a connected active network, not whether any host can be
     * reached; isServerUp probes that.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Builds and shows a dialog from the custom_dialog layout, but only when the activity is alive
     * and no earlier dialog from this instance is still showing; otherwise the call does nothing.
     * Buttons get their label and listener only when the label is non-null. isEditable reveals the
     * password field. A positive timeToBeDisplayed in milliseconds keeps the positive button
     * disabled behind a per-second countdown.
     */
    public void showAlertDialog(Activity activity, final String title, final String message, final String positiveString, final String negativeString,
                                View.OnClickListener positiveListener, View.OnClickListener negativeListener, LayoutInflater layoutInflater,
                                boolean cancelable, long timeToBeDisplayed, boolean isEditable) {

        if (activity != null && !activity.isFinishing()) {
            if (this.generalDialog == null || !this.generalDialog.isShowing()) {

                AlertDialog.Builder alertDialogBuilder;
                // Below Lollipop the app's own dialog style is used, because the Material dialog
                // theme exists only from that API level on.
                if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                    alertDialogBuilder = new AlertDialog.Builder(activity, R.style.MyDialogStyle);
                } else {
                    alertDialogBuilder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog);
                }
                alertDialogBuilder.setInverseBackgroundForced(true);
                if (title != null) {

                    TextView titleTextView = new TextView(activity);

                    titleTextView.setText(title);
                    titleTextView.setBackgroundColor(Color.WHITE);
                    titleTextView.setPadding(10, 10, 10, 10);
                    titleTextView.setGravity(Gravity.CENTER);
                    titleTextView.setTextColor(Color.BLACK);
                    titleTextView.setTypeface(null, Typeface.BOLD);
                    titleTextView.setTextSize(20);
                    alertDialogBuilder.setCustomTitle(titleTextView);
                    alertDialogBuilder.setTitle(title);
                }

                View child = layoutInflater.inflate(R.layout.custom_dialog, null);
                TextView textViewMessage = child.findViewById(R.id.text);
                EditText deactivatePassword = child.findViewById(R.id.editText1);
                final Button buttonPositive = child.findViewById(R.id.button_positive);
                Button buttonNegative = child.findViewById(R.id.button_negative);

                // Smaller text only when both labels exist and this label is longer than 14
                // characters: "Abbrechen" stays at 19, a 15-character label with a partner label
                // drops to 16.
                if ((positiveString != null && negativeString != null) && (positiveString.length() > 14)) {
                    buttonPositive.setTextSize(16);
                } else {
                    buttonPositive.setTextSize(19);
                }
                if ((negativeString != null && positiveString != null) && (negativeString.length() > 14)) {
                    buttonNegative.setTextSize(16);
                } else {
                    buttonNegative.setTextSize(19);
                }

                // Both branches style the message the same way; the editable branch also shows the
                // password field with its hint.
                if (isEditable == false) {
                    textViewMessage.setBackgroundColor(Color.WHITE);
                    textViewMessage.setText(message);
                    textViewMessage.setTextColor(Color.BLACK);
                    textViewMessage.setPadding(10, 10, 10, 10);
                    textViewMessage.setGravity(Gravity.CENTER);
                    textViewMessage.setTextSize(19);
                    textViewMessage.setVisibility(View.VISIBLE);

                } else {

                    textViewMessage.setBackgroundColor(Color.WHITE);
                    textViewMessage.setText(message);
                    textViewMessage.setTextColor(Color.BLACK);
                    textViewMessage.setPadding(10, 10, 10, 10);
                    textViewMessage.setGravity(Gravity.CENTER);
                    textViewMessage.setTextSize(19);
                    textViewMessage.setVisibility(View.VISIBLE);

                    deactivatePassword.setVisibility(View.VISIBLE);
                    deactivatePassword.setHint(activity.getString(R.string.passwortschutz_alert_dezactivate_psw_editText));
                }

                alertDialogBuilder.setView(child).setCancelable(cancelable);
                this.generalDialog = alertDialogBuilder.create();
                // Both fields point at the same dialog, so getDialogInstance and generalDialog
                // stay in step.
                this.dialogInstance = this.generalDialog;
                if (positiveString != null) {
                    buttonPositive.setVisibility(View.VISIBLE);
                    buttonPositive.setText(positiveString);
                    buttonPositive.setOnClickListener(positiveListener);
                }

                if (negativeString != null) {
                    buttonNegative.setVisibility(View.VISIBLE);
                    buttonNegative.setText(negativeString);
                    buttonNegative.setOnClickListener(negativeListener);
                }

                // Zero or negative means no countdown, and the positive button is usable at once.
                if (timeToBeDisplayed <= 0) {
                    buttonPositive.setEnabled(true);
                } else {
                    buttonPositive.setEnabled(false);
                    currentTime = timeToBeDisplayed;
                    // The first tick runs after 10 ms and then re-posts itself every second. With
                    // 3000 the label reads "3", "2", then "1". At 0 it shows "1" again and posts
                    // once more. On the next tick the value falls below zero, so every pending
                    // callback of the shared handler is removed, the button is enabled and the
                    // plain label returns.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            buttonPositive.setText(positiveString + " " + String.valueOf(currentTime / 1000));
                            handler.postDelayed(this, 1000);
                            currentTime = currentTime - 1000;
                            if (currentTime == 0) {
                                buttonPositive.setText(positiveString + " 1");
                                handler.postDelayed(this, 1000);
                                currentTime = currentTime - 1000;
                            } else if (currentTime < 0) {
                                handler.removeCallbacksAndMessages(null);
                                buttonPositive.setEnabled(true);
                                buttonPositive.setText(positiveString);
                            }
                        }
                    }, 10L);
                }

               // Stored even when the field stays hidden, so getEditText always refers to the
               // latest dialog's field.
               this.editText = deactivatePassword;
                this.generalDialog.show();

            }
        }
    }

    /**
     * Removes every callback and message on the shared handler, stopping a running countdown and
     * leaving the positive button in whatever state it had.
     */
    public void cancelTimerRunnable(){
        handler.removeCallbacksAndMessages(null);
    }
    /**
     * Dismisses without clearing the field; since the dialog no longer shows, the next
     * showAlertDialog call may build a new one.
     */
    public void closeDialog() {

        if (this.generalDialog != null) {
            this.generalDialog.dismiss();
        }
    }

    /**
     * Colours the whole text black with a foreground span; text must be non-null because its
     * length sets the span end.
     */
    public static SpannableStringBuilder errorBuilder(String text) {
        int ecolor = Color.BLACK;
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(text);
        ssbuilder.setSpan(fgcspan, 0, text.length(), 0);

        return ssbuilder;
    }

    public static class ConvertPixels {
        /**
         * This method converts dp unit to equivalent pixels
         *
         * @param dp      A value in dp (density independent pixels) unit. Which we need to convert into pixels
         * @param context Context to get resources and device specific display metrics
         * @return An integer indicating what are the corresponding real pixels
         */
        public static int convertDpToPixel(int dp, Context context) {
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // Scales by densityDpi over the 160 dpi baseline and truncates: at 480 dpi the factor
            // is 3, so 10 dp gives 30 px.
            int px = (int) (dp * (metrics.densityDpi / 160f));
            return px;
        }

        /**
         * This method converts device specific pixels to density independent pixels.
         *
         * @param px      A value in px (pixels) unit. Which we need to convert into db
         * @param context Context to get resources and device specific display metrics
         * @return An integer value to represent dp equivalent to px value
         */
        public static int convertPixelsToDp(int px, Context context) {
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // Divides by the same factor and truncates: at 480 dpi, 31 px gives 10.33, stored as
            // 10 dp.
            int dp = (int) (px / (metrics.densityDpi / 160f));
            return dp;
        }
    }

    /**
     * This method provides a way to ensure that terms are hyperlinks
     *
     * @param tv Text View where this text would be written
     */
    public static void makeTextViewHyperlink(TextView tv) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(tv.getText());
        // Spans the full current text with a URL span whose target is just "#", so the text is
        // styled as a link without pointing anywhere.
        ssb.setSpan(new URLSpan("#"), 0, ssb.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    /**
     * This method deletes all data saved in Shared Preferences and clears database
     * With ShardPref.edit() are all values deleted from ShardPreferences
     * and with putBoolean the flag "dialogShown" is set to true
     *
     * @param context Activity used to access Shared Preferences and the database
     */
    public static void clearAppData(Activity context) {
        // Clears the "DataStore" file first and then writes the flag in a second commit, so
        // "dialogShown" is the only value left afterwards.
        SharedPreferences settings = context.getSharedPreferences("DataStore", Context.MODE_PRIVATE);
        settings.edit().clear().commit();
        settings.edit().putBoolean("dialogShown", true).commit();
        context.deleteDatabase("ISHdata");
        // Passing null makes Gson write the serialized form of null under the data-entry key, so
        // the key stays present rather than being removed.
        SharePrefManager.getManagerInstance().setDataEntry(null);
    }

    /**
     * This method reads the bytes of the file at a given path
     *
     * @param path Path from where to read the file
     */
    public static byte[] readFileToByte(String path) {
        byte[] buffer = null;
        File checkFile = new File(path);
        // The buffer size comes from File.length(), which is 0 for a missing file; the open then
        // fails, the exception is printed and a zero-length array is returned. The file length is
        // cast to int.
        int size = (int) checkFile.length();
        buffer = new byte[size];
        BufferedInputStream buf;
        try {
            buf = new BufferedInputStream(new FileInputStream(checkFile));
            // A single read call fills the buffer; its return count is not checked.
            buf.read(buffer, 0, buffer.length);
            buf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * This method checks if a given iban is valid
     *
     * @param iban Given iban number as a string
     */
    public static boolean isIBANValid(String iban) {
        // Returns false for null, for input shorter than 15 characters before spaces are stripped,
        // for an unknown country code, for a wrong length, for a mismatched pattern or for a
        // failed checksum.
        if (iban == null) {
            return false;
        }

        //check length in general
        if (iban.length() < 15) {
            return false;
        }

        //delete all empty spaces in String
        String ibanNormalized = iban.replaceAll("\\s", "");

        //load possible IBAN patterns
        ibanPatterns = getIbanPatterns();

        //extract country code
        String countryCode = ibanNormalized.substring(0, 2);

        //check if given country code is present in our list and if the string has the required length
        if (!ibanPatterns.containsKey(countryCode)) {
            return false;
        }
        // The table stores lengths as text, for example "22" for DE, so the value is parsed here
        // before comparing with the space-free input.
        int allowedLength = Integer.valueOf(ibanPatterns.get(countryCode).get("length"));
        if (ibanNormalized.length() != allowedLength) {
            return false;
        }

        //IBAN extracted from our list has the Pattern saved. This pattern is matched with the written IBAN
        String ibanRegEx = ibanPatterns.get(countryCode).get("pattern");
        String regEx = regExpBuilder(ibanRegEx);
        // Skips the country code and two check digits and matches the rest in full; for DE,
        // "F08F10" becomes "[0-9]{8}[0-9]{10}", so exactly 18 digits must follow.
        if (!ibanNormalized.substring(4).matches(regEx)) {
            return false;
        }

        //if the given IBAN has the same length and as well as pattern------->creates checkString
        //pick out first four letters of string
        String first4Char = ibanNormalized.substring(0, 4);
        //delete first four letters from string
        String stringWithoutFirst4Char = ibanNormalized.substring(4);
        //attach first four letters at the end of string
        String newIban = stringWithoutFirst4Char + first4Char;

        //transform letters back in num
        String transformedIban = newIban;



        // Loops over the unchanged newIban while rewriting transformedIban.
        // Character.getNumericValue maps A to 10 through Z to 35, and replace swaps every
        // occurrence of a letter at once, so repeated letters are handled when first met. "DE89"
        // becomes "131489".
        for (int i = 0; i < newIban.length(); i++) {
            if (Character.isLetter(newIban.charAt(i))) {
                char searchedChar = newIban.charAt(i);
                String newChars = String.valueOf(Character.getNumericValue(searchedChar));

                transformedIban = transformedIban.replace(String.valueOf(searchedChar), newChars);
            }
        }



        //Perform modulo 97
        int remainer = 0;
        // Reduces the long number mod 97 in seven-digit chunks with the previous remainder
        // prefixed. A remainder is at most two digits, so each parsed value has at most nine
        // digits and fits in an int. For the example the first step parses "03704004", and 3704004
        // % 97 = 59.
        while (transformedIban.length() >= 7) {
            String tempSubstring = String.format("%s%s", String.valueOf(remainer), transformedIban.substring(0, 7));
            remainer = Integer.valueOf(tempSubstring) % 97;
            transformedIban = transformedIban.substring(7);
        }
        // Folds the leftover digits, fewer than seven, into the remainder the same way.
        String tempSubstring = String.format("%s%s", String.valueOf(remainer), transformedIban);
        remainer = Integer.valueOf(tempSubstring) % 97;

        // a valid IBAN leaves a remainder of 1
        return remainer == 1;
    }

    /**
     * Reads the pattern in three-character groups, each a type letter and a two-digit count. F
     * gives digits, U uppercase letters and A digits or uppercase letters, so "U04A14" becomes
     * "[A-Z]{4}[0-9A-Z]{14}". Other type letters add nothing, and trailing characters beyond a
     * multiple of three are ignored.
     */
    private static String regExpBuilder(String pattern) {
        String permittedCharString, result = "";
        int permittedCharNo;
        for (int i = 0; i < (pattern.length() / 3); i++) {
            permittedCharString = pattern.substring(i * 3, (i * 3) + 3);
            if (String.valueOf(permittedCharString.charAt(0)).contentEquals("F")) {
                permittedCharNo = Integer.valueOf(permittedCharString.substring(1));
                result = result + String.format("[0-9]{%d}", permittedCharNo);
            }
            if (permittedCharString.substring(0, 1).contentEquals("U")) {
                permittedCharNo = Integer.valueOf(permittedCharString.substring(1));
                result = result + String.format("[A-Z]{%d}", permittedCharNo);
            }
            if (permittedCharString.substring(0, 1).contentEquals("A")) {
                permittedCharNo = Integer.valueOf(permittedCharString.substring(1));
                result = result + String.format("[0-9A-Z]{%d}", permittedCharNo);
            }
        }
        return result;
    }

    /**
     * Builds a new map on every call, keyed by the two-letter country code, with each value
     * holding the total IBAN length and the coded pattern for the part after the first four
     * characters.
     */
    private static HashMap<String, HashMap<String, String>> getIbanPatterns() {
        HashMap<String, HashMap<String, String>> ibanPatterns = new HashMap<>();

        ibanPatterns.put("AD", getCountryPattern("24", "F04F04A12"));
        ibanPatterns.put("AE", getCountryPattern("23", "F03F16"));
        ibanPatterns.put("AL", getCountryPattern("28", "F08A16"));
        ibanPatterns.put("AT", getCountryPattern("20", "F05F11"));
        ibanPatterns.put("AZ", getCountryPattern("28", "U04A20"));
        ibanPatterns.put("BA", getCountryPattern("20", "F03F03F08F02"));
        ibanPatterns.put("BE", getCountryPattern("16", "F03F07F02"));
        ibanPatterns.put("BG", getCountryPattern("22", "U04F04F02A08"));
        ibanPatterns.put("BH", getCountryPattern("22", "U04A14"));
        ibanPatterns.put("CH", getCountryPattern("21", "F05A12"));
        ibanPatterns.put("CR", getCountryPattern("21", "F03F14"));
        ibanPatterns.put("CY", getCountryPattern("28", "F03F05A16"));
        ibanPatterns.put("CZ", getCountryPattern("24", "F04F06F10"));
        ibanPatterns.put("DE", getCountryPattern("22", "F08F10"));
        ibanPatterns.put("DK", getCountryPattern("18", "F04F09F01"));
        ibanPatterns.put("DO", getCountryPattern("28", "U04F20"));
        ibanPatterns.put("EE", getCountryPattern("20", "F02F02F11F01"));
        ibanPatterns.put("ES", getCountryPattern("24", "F04F04F01F01F10"));
        ibanPatterns.put("FI", getCountryPattern("18", "F06F07F01"));
        ibanPatterns.put("FO", getCountryPattern("18", "F04F09F01"));
        ibanPatterns.put("FR", getCountryPattern("27", "F05F05A11F02"));
        ibanPatterns.put("GB", getCountryPattern("22", "U04F06F08"));
        ibanPatterns.put("GE", getCountryPattern("22", "U02F16"));
        ibanPatterns.put("GI", getCountryPattern("23", "U04A15"));
        ibanPatterns.put("GL", getCountryPattern("18", "F04F09F01"));
        ibanPatterns.put("GR", getCountryPattern("27", "F03F04A16"));
        ibanPatterns.put("HR", getCountryPattern("21", "F07F10"));
        ibanPatterns.put("HU", getCountryPattern("28", "F03F04F01F15F01"));
        ibanPatterns.put("IE", getCountryPattern("22", "U04F06F08"));
        ibanPatterns.put("IL", getCountryPattern("23", "F03F03F13"));
        ibanPatterns.put("IS", getCountryPattern("26", "F04F02F06F10"));
        ibanPatterns.put("IT", getCountryPattern("27", "U01F05F05A12"));
        ibanPatterns.put("KW", getCountryPattern("30", "U04A22"));
        ibanPatterns.put("KZ", getCountryPattern("20", "F03A13"));
        ibanPatterns.put("LB", getCountryPattern("28", "F04A20"));
        ibanPatterns.put("LI", getCountryPattern("21", "F05A12"));
        ibanPatterns.put("LT", getCountryPattern("20", "F05F11"));
        ibanPatterns.put("LU", getCountryPattern("20", "F03A13"));
        ibanPatterns.put("LV", getCountryPattern("21", "U04A13"));
        ibanPatterns.put("MC", getCountryPattern("27", "F05F05A11F02"));
        ibanPatterns.put("MD", getCountryPattern("24", "U02F18"));
        ibanPatterns.put("ME", getCountryPattern("22", "F03F13F02"));
        ibanPatterns.put("MK", getCountryPattern("19", "F03A10F02"));
        ibanPatterns.put("MR", getCountryPattern("27", "F05F05F11F02"));
        ibanPatterns.put("MT", getCountryPattern("31", "U04F05A18"));
        ibanPatterns.put("MU", getCountryPattern("30", "U04F02F02F12F03U03"));
        ibanPatterns.put("NL", getCountryPattern("18", "U04F10"));
        ibanPatterns.put("NO", getCountryPattern("15", "F04F06F01"));
        ibanPatterns.put("PL", getCountryPattern("28", "F08F16"));
        ibanPatterns.put("PT", getCountryPattern("25", "F04F04F11F02"));
        ibanPatterns.put("RO", getCountryPattern("24", "U04A16"));
        ibanPatterns.put("RS", getCountryPattern("22", "F03F13F02"));
        ibanPatterns.put("SA", getCountryPattern("24", "F02A18"));
        ibanPatterns.put("SE", getCountryPattern("24", "F03F16F01"));
        ibanPatterns.put("SI", getCountryPattern("19", "F05F08F02"));
        ibanPatterns.put("SK", getCountryPattern("24", "F04F06F10"));
        ibanPatterns.put("SM", getCountryPattern("27", "U01F05F05A12"));
        ibanPatterns.put("TN", getCountryPattern("24", "F02F03F13F02"));
        ibanPatterns.put("TR", getCountryPattern("26", "F05A01A16"));
        ibanPatterns.put("VG", getCountryPattern("24", "U04F16"));

        return ibanPatterns;
    }

    /**
     * s is the total length and s2 the coded pattern, stored under "length" and "pattern", the
     * keys isIBANValid reads.
     */
    private static HashMap<String, String> getCountryPattern(String s, String s2) {
        HashMap<String, String> lengthAndPattern = new HashMap<>();
        lengthAndPattern.put("length", s);
        lengthAndPattern.put("pattern", s2);
        return lengthAndPattern;
    }

    /**
     * This method reads the bytes of an internal file at a given path
     *
     * @param path Path from where to read the file
     */
    public static byte[] readInternalFileToByte(Activity context, String path) {
        byte[] buffer = null;
        // getFileStreamPath resolves the name inside the app's private files directory, so path
        // must be a plain file name without separators. Reading then works as in readFileToByte.
        File checkFile = context.getFileStreamPath(path);
        int size = (int) checkFile.length();
        buffer = new byte[size];
        BufferedInputStream buf;
        try {
            buf = new BufferedInputStream(new FileInputStream(checkFile));
            buf.read(buffer, 0, buffer.length);
            buf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }


    public static class StringHelper {
        /**
         * This method bring first character of every word to upper case
         *
         * @param s String which is going to be modified
         * @return Returns modified String
         */
        public static String wordCap(String s) {
            // Splits on single whitespace characters and rejoins with single spaces, so tabs and
            // newlines become spaces: "hello world" gives "Hello World". An empty word, from an
            // empty string or two separators in a row, makes charAt(0) throw
            // StringIndexOutOfBoundsException.
            StringBuilder result = new StringBuilder(s.length());
            String[] words = s.split("\\s");
            for (int i = 0, l = words.length; i < l; ++i) {
                if (i > 0) result.append(" ");
                result.append(Character.toUpperCase(words[i].charAt(0)))
                        .append(words[i].substring(1));
            }
            return result.toString();
        }
    }

    /**
     * This method returns the editText bound to the instance variable
     */
    public EditText getEditText() {
        return editText;
    }

    /**
     * This method binds the given editText to the instance variable
     */
    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    /**
     * This method allows to rotate completely a given view
     *
     * @param view Indicates which view we would like to rotate
     */
    public static void rotateAnimOfView(View view) {
        ObjectAnimator mAnim = ObjectAnimator.ofFloat(view, "rotation", 0, 360);
        mAnim.setInterpolator(new LinearInterpolator());
        mAnim.setRepeatCount(ObjectAnimator.INFINITE);
        mAnim.setRepeatMode(ObjectAnimator.INFINITE);
        mAnim.setEvaluator(new FloatEvaluator());
        mAnim.setDuration(2000);
        mAnim.start();
    }

    /**
     * Opens a TCP connection to a fixed address on port 53 and blocks for up to five seconds. Call
     * it from a background thread, because Android rejects network calls on the main thread.
     */
    public static boolean isServerUp() {
        boolean connected = ping("8.8.8.8", 53);
        return connected;
    }

    /**
     * A failed or timed-out connect throws, so connected stays false. The socket is closed in
     * finally either way, and errors while closing are ignored.
     */
    private static boolean ping(String domainName, int port) {
        Socket socket = null;
        boolean connected = false;
        try {
            socket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(domainName, port);
            socket.connect(socketAddress, 5000);
            if (socket.isConnected()) {
                connected = true;
            }

        } catch (IOException e) {
            Log.e("Internet Exception", " Exception occurred when pinging: " + domainName + " on port " + port + "; exception: " + e.getMessage());
        } finally {
            try {
                if (socket != null)
                    socket.close();
            } catch (IOException e) {

            }
        }
        return connected;
    }




}
