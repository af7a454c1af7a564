/*
 * Static helpers for an Android Bluetooth sensor app. They check the Bluetooth, location and
 * screen state, and keep two location flags in the default SharedPreferences. They also convert
 * between numbers and byte arrays in both byte orders, build and parse date/time text from device
 * fields, split Wi-Fi scan text, hash with SHA-256 and make random numeric keys. Nearly every
 * method is static and stands alone, with no state shared between calls apart from the preference
 * keys. DataUnit_String, DataType_to_String and textDateProcess are instance methods, so they need
 * a Utils object.
 */
package kr.fendenex.voc_sensor;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    /**
     * Preference key whose stored boolean is read by isLocationRequired as "location is required".
     * markLocationNotRequired stores false under it.
     */
    private static final String PREFS_LOCATION_NOT_REQUIRED = "location_not_required";
    /**
     * Preference key set to true by markLocationPermissionRequested.
     */
    private static final String PREFS_PERMISSION_REQUESTED = "permission_requested";


    /**
     * Returns false both when the device has no Bluetooth adapter (getDefaultAdapter gives null)
     * and when the adapter is switched off.
     */
    public static boolean isBleEnabled(){
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Below API 23 this reports true without reading any setting. From API 23 it reads
     * Settings.Secure.LOCATION_MODE and reports false only when the mode is off.
     */
    public static boolean isLocationEnabled(final Context context) {
        boolean isLocationEnabled = true;
        if (Utils.isMarshmallowOrAbove()) {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
            }
            isLocationEnabled = (locationMode != Settings.Secure.LOCATION_MODE_OFF);
        }

        return isLocationEnabled;
    }

    /**
     * API 23 is Marshmallow. The result is also the default for the stored location flag.
     */
    public static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= 23;

    }

    /**
     * Before markLocationNotRequired has ever run, the default is true on API 23 and above and
     * false below it. After that call it returns false.
     */
    public static boolean isLocationRequired(final Context context){
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREFS_LOCATION_NOT_REQUIRED, isMarshmallowOrAbove());
    }

    /**
     * apply() writes asynchronously, but an isLocationRequired call made afterwards in the same
     * process already sees false.
     */
    public static void markLocationNotRequired(final Context context){
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean(PREFS_LOCATION_NOT_REQUIRED, false).apply();
    }

    /**
     * Only ACCESS_COARSE_LOCATION is checked. A fine-location grant alone is not consulted.
     */
    public static boolean isLocationPermissionsGranted(final Context context){
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public static void markLocationPermissionRequested(final Context context){
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean(PREFS_PERMISSION_REQUESTED, true).apply();
    }

    /**
     * Uses PowerManager.isInteractive on API 20 and above and the older isScreenOn below that.
     * Either way it returns true when the screen is considered on.
     */
    public static boolean screenStatus(PowerManager pm){
        boolean flagScreenOn;
        if (Build.VERSION.SDK_INT >= 20) {// KITKAT_WATCH
            if (pm.isInteractive())
                flagScreenOn = true;
            else
                flagScreenOn = false;
        } else {
            if (pm.isScreenOn())
                flagScreenOn = true;
            else
                flagScreenOn = false;
        }
        return flagScreenOn;
    }

    /**
     * Copies arr[start..start+3] and assembles it little-endian into the raw IEEE 754 bits of a
     * float. Example: bytes 00 00 80 3F give 0x3F800000, which is 1.0f. start + 3 must be inside
     * arr, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public static float arr2float(byte[] arr, int start) {
        byte[] tmp = new byte[4];
        int cnt = 0;
        for (int i = start; i < start + 4; i++) {
            tmp[cnt] = arr[i];
            cnt += 1;
        }
        int i = 0, len = 4;
        int cnt1 = 0;
        long val = 0;
        // little-endian
        for (i = 0; i < len; i++)
            val = val | (((long) (tmp[cnt1++]) & 0x000000FF) << (i * 8));
        return Float.intBitsToFloat((int)val);
    }
    /**
     * Same little-endian float decoding for an int array, where only the low 8 bits of each
     * element count. An element of 0x1FF contributes 0xFF.
     */
    public static float arr2float(int[] arr, int start) {
        int[] tmp = new int[4];
        int cnt = 0;
        for (int i = start; i < start + 4; i++) {
            tmp[cnt] = arr[i];
            cnt += 1;
        }
        int i = 0, len = 4;
        int cnt1 = 0;
        long val = 0;
        for (i = 0; i < len; i++)
            val = val | (((long) (tmp[cnt1++]) & 0x000000FF) << (i * 8));
        return Float.intBitsToFloat((int)val);
    }
    /**
     * Little-endian 4-byte read as an int. 01 00 00 00 gives 1, and FF FF FF FF builds 0xFFFFFFFF
     * in the long, which the cast turns into -1.
     */
    public static int arr2int(byte[] arr, int start) {
        byte[] tmp = new byte[4];
        int cnt = 0;
        for (int i = start; i < start + 4; i++) {
            tmp[cnt] = arr[i];
            cnt += 1;
        }
        int i = 0, len = 4;
        int cnt1 = 0;
        long val = 0;
        for (i = 0; i < len; i++)
            val = val | (((long) (tmp[cnt1++]) & 0x000000FF) << (i * 8));
        return (int)val;
    }

    /**
     * Big-endian: 0x12345678 becomes {0x12, 0x34, 0x56, 0x78}. byteToInt reads this layout back.
     */
    public static byte[] intToByte(int a){
        byte data[] = {(byte)(a>>24 & 0xff), (byte)((a>>16) & 0xff), (byte)((a>>8) & 0xff), (byte)(a & 0xff)};

        return data;

    }

    /**
     * Little-endian: 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}, the layout read by int4_To_Int,
     * readInt and arr2int.
     */
    public static byte[] bitconvertIntTo4Byte(int a){
        byte[] byteArray = new byte[4];
        byteArray[3] = (byte)((a>>24) & 0xFF);
        byteArray[2] = (byte)((a>>16) & 0xFF);
        byteArray[1] = (byte)((a>>8) & 0xFF);
        byteArray[0] = (byte)(a & 0xFF);

        return byteArray;

    }
    /**
     * Keeps only the low 16 bits, in little-endian order. 0x12345 gives {0x45, 0x23}, and the 0x1
     * above bit 15 is dropped.
     */
    public static byte[] bitconvertIntTo2Byte(int a){
        byte[] byteArray = new byte[2];
        byteArray[1] = (byte)((a>>8) & 0xFF);
        byteArray[0] = (byte)(a & 0xFF);

        return byteArray;

    }
    /**
     * Big-endian read of data[0..3]: {0x12, 0x34, 0x56, 0x78} gives 0x12345678.
     */
    public static int byteToInt(byte[] data){

        return (data[0] & 0xFF) << 24 | (data[1] & 0xFF) << 16 | (data[2] & 0xFF) << 8 | (data[3] & 0xFF) << 0;
    }

    /**
     * Big-endian: the high byte goes to index 0. (short) 0x1234 gives {0x12, 0x34}.
     */
    public static byte[] shortToByte(short a){
        byte data[] = {(byte)((a >> 8) & 0xFF), (byte)(a & 0xFF)};
        return data;
    }
    /**
     * Reads data[0] as the low byte and data[1] as the high byte. The compound += narrows to
     * short, so {0xFF, 0xFF} sums to 65535 and is stored as -1.
     */
    public static short byteToShort(byte[] data){
        short result = 0;
        result += (data[0] & 0xFF);
        result += (data[1] & 0xFF) << 8;

        return result;
    }
    /**
     * Little-endian int at an offset in place, with no copy. offset + 3 must be inside data.
     */
    public static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8) | ((data[offset + 2] & 0xFF) << 16) | ((data[offset + 3] & 0xFF) << 24);
    }

    /**
     * Signed little-endian short: {0x00, 0x80} gives 0x8000, which is -32768.
     */
    public static short readShort(byte[] data, int offset) {
        return (short) ((data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8));
    }

    /**
     * Reinterprets the short as unsigned, in the range 0..65535. For example, -1 becomes 65535.
     */
    public static int short2ushort(short s) {
        return 0xFFFF & s;
    }

    /**
     * Same unsigned value widened to float: -1 gives 65535.0f.
     */
    public static float short2ushortTypeF(short s) {
        return 0xFFFF & s;
    }

    /**
     * Maps a signed decimal exponent to a prefix label. Multiples of 3 get the SI letter, and the
     * steps between them are written as x0.1 / x0.01 of the next prefix up or x10 / x100 of the
     * one below. Example: -7 gives "x0.1u", that is 0.1 × 10^-6.
     */
    public String DataUnit_String(byte inVal){
        String sPrx;
        switch (inVal){
            case -12: sPrx = "p"; break;
            case -11: sPrx = "x0.01n"; break;
            case -10: sPrx = "x0.1n"; break;
            case -9:  sPrx = "n"; break;
            case -8: sPrx = "x0.01u"; break;
            case -7: sPrx = "x0.1u"; break;
            case -6: sPrx = "u"; break;

            case -5: sPrx = "x0.01m"; break;
            case -4: sPrx = "x0.1m"; break;
            case -3: sPrx = "1m"; break;
            case -2: sPrx = "x0.01"; break;
            case -1: sPrx = "x0.1"; break;
            case 0: sPrx = ""; break;
            case 1: sPrx = "x10"; break;
            case 2: sPrx = "x100"; break;

            case 3: sPrx = "k"; break;
            case 4: sPrx = "x10k"; break;
            case 5: sPrx = "x100k"; break;
            case 6: sPrx = "M"; break;
            case 7: sPrx = "x10M"; break;

            case 8: sPrx = "x100M"; break;
            case 9: sPrx = "G"; break;
            case 10: sPrx = "x10G"; break;
            case 11: sPrx = "x100G"; break;
            case 12: sPrx = "T"; break;

            case 13: sPrx = "x10T"; break;
            case 14: sPrx = "x100T"; break;

            case -15: sPrx = "f"; break;
            case -14: sPrx = "x0.01p"; break;
            case -13: sPrx = "x0.1p"; break;

            // Codes outside -15..14 give "", the same as code 0, so a caller cannot tell them
            // apart from "no prefix".
            default:  sPrx = ""; break;
        }
        return sPrx;
    }


    /**
     * Codes 0 to 5 map to a unit symbol, and any other code gives an empty string.
     */
    public String DataType_to_String(byte inVal){
        String sUnit;
        switch (inVal){
            case 0: sUnit = "V"; break;
            case 1: sUnit = "A"; break;
            case 2: sUnit = "Ohm"; break;
            case 3: sUnit = "Hz"; break;
            case 4: sUnit = "C"; break;
            case 5: sUnit = "%"; break;
            default: sUnit = ""; break;
        }
        return sUnit;
    }

    /**
     * Blocks the calling thread for 200 ms. If interrupted, the exception is printed and
     * swallowed, the thread's interrupt status is cleared, and the caller returns early.
     */
    public static void ms_delay(){
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Blocks the calling thread for 500 ms, with the same interrupt handling as ms_delay.
     */
    public static void s_delay(){
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Blocks the calling thread for 100 ms, with the same interrupt handling as ms_delay.
     */
    public static void ms100_delay(){
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds "yy-MM-dd HH:mm:ss" for the current moment in the default time zone, with a two-digit
     * year and each field zero-padded by its pattern.
     */
    public static String timer() {
        SimpleDateFormat format1 = new SimpleDateFormat("yy");
        // All six fields are formatted from this one Date, so they cannot straddle a second or
        // minute rollover.
        Date time1 = new Date();
        String year = format1.format(time1);

        SimpleDateFormat format2 = new SimpleDateFormat("MM");
        String month = format2.format(time1);

        SimpleDateFormat format3 = new SimpleDateFormat("dd");
        String day = format3.format(time1);

        SimpleDateFormat format4 = new SimpleDateFormat("HH");
        String hour = format4.format(time1);

        SimpleDateFormat format5 = new SimpleDateFormat("mm");
        String min = format5.format(time1);

        SimpleDateFormat format6 = new SimpleDateFormat("ss");
        String sec = format6.format(time1);

        return year + "-" + month + "-" + day + " " + hour + ":" + min + ":" + sec;
    }

    /**
     * Little-endian from index 0, the same result as arr2int(byteArray, 0). Exactly indices 0 to 3
     * are read.
     */
    public static int int4_To_Int(byte[] byteArray){
        return (byteArray[3] & 0xFF) << 24 | (byteArray[2] & 0xFF) << 16 | (byteArray[1] & 0xFF) << 8 | (byteArray[0] & 0xFF) << 0;
    }

    /**
     * Int-array form that uses only the low 8 bits of each of the first four elements.
     */
    public static int int4_To_Int(int[] byteArray){
        return (byteArray[3] & 0xFF) << 24 | (byteArray[2] & 0xFF) << 16 | (byteArray[1] & 0xFF) << 8 | (byteArray[0] & 0xFF) << 0;
    }

    /**
     * Two-byte unsigned little-endian value in the range 0..65535. {0x34, 0x12} gives 0x1234,
     * which is 4660.
     */
    public static int int2_To_Int(byte[] byteArray){
        return (byteArray[1] & 0xFF) << 8 | (byteArray[0] & 0xFF) << 0;
    }

    /**
     * Int-array form, using the low 8 bits of elements 0 and 1.
     */
    public static int int2_To_Int(int[] byteArray){
        return (byteArray[1] & 0xFF) << 8 | (byteArray[0] & 0xFF) << 0;
    }

    /**
     * For devicetype 0 the input is split by 1440 and 60, so it is counted in minutes. For
     * example, 1500 gives dd=1, hh=1, mm=0, which is "1d 01:00". Types 1 to 3 treat it as seconds:
     * 90061 gives "Meas Start Time (hh:mm:ss) 1D:01:01:01". Any other type returns "".
     */
    public static String Display_Process_Time_From_Sec(int devicetype, int inSec) {
        String ret = "", h, m, s, d;
        int hh, dd, mm, ss;

        switch (devicetype) {
            case 0:
                dd = inSec / 1440;

                int temp_value = inSec - (dd * 1440);
                hh = temp_value / 60;

                mm = temp_value % 60;

                // The day part appears only when at least one full day is present. Hours and
                // minutes are always shown.
                if (dd > 0) {
                    d = String.format("%d", dd) + "d";
                    ret += d + " ";
                }

                // Values 0 to 9 get a leading zero so each field is two digits wide.
                if (hh > 9)
                    h = String.format("%d", hh);
                else
                    h = "0" + String.format("%d", hh);
                ret += h + ":";

                if (mm > 9)
                    m = String.format("%d", mm);
                else
                    m = "0" + String.format("%d", mm);
                ret += m;
                break;

            case 1:
            case 2:
            case 3:
                int min;
                ret = "Meas Start Time (hh:mm:ss) ";

                dd = inSec / (24 * 60 * 60);

                // The hours wrap at 24 because the days are shown separately. 90061 s is 25 hours
                // in total but shows as 01.
                hh = inSec / 60 / 60 % 24;
                min = inSec / 60;
                mm = min % 60;
                ss = inSec % 60;

                if (dd > 0) {
                    d = String.format("%d", dd) + "D";
                    ret += d + ":";
                }

                if (hh > 9)
                    h = String.format("%d", hh);
                else
                    h = "0" + String.format("%d", hh);

                ret += h + ":";

                if (mm > 9)
                    m = String.format("%d", mm);
                else
                    m = "0" + String.format("%d", mm);
                ret += m + ":";

                if (ss > 9)
                    s = String.format("%d", ss);
                else
                    s = "0" + String.format("%d", ss);
                ret += s;
                break;
        }
        return ret;
    }

    // {seconds, minutes, hours}
    public static int[] Process_Time_From_Sec(int inSec){
        // Hours are not wrapped at 24, so 90061 gives {1, 1, 25}.
        int[] ret = new int[3];

        ret[2] = inSec / 60 / 60;
        ret[1] = inSec / 60 % 60;
        ret[0] = inSec % 60;

        return ret;
    }

    /**
     * size is an end index, not a count: characters come from inArr[start_buffer] up to inArr[size
     * - 1]. Each int is written as a character, so {72, 105} gives "Hi". Values that are not valid
     * code points make the %c format throw.
     */
    public static String Array_to_String(int start_buffer, int size, int[] inArr){
        String ret = "";
        for(int i=start_buffer; i<size; i++){
            ret += String.format("%c", inArr[i]);
        }
        return ret;
    }

    /**
     * Converts the whole array, one character per element.
     */
    public static String Array_to_String(int[] inArr){
        String ret = "";
        for(int i=0; i<inArr.length; i++){
            ret += String.format("%c", inArr[i]);
        }
        return ret;
    }

    /**
     * Joins inArr[start_buffer..size-1] as unsigned decimals separated by dots, with no dot after
     * the last. {10, -56, 3} gives "10.200.3", because -56 + 256 = 200.
     */
    public static String Array_to_String_Wifi(int start_buffer, int size, byte[] inArr){
        String ret = "";
        int inValue = 0;
        for(int i=start_buffer; i<size; i++){
            if(inArr[i] < 0){
                inValue = inArr[i] + 256;
            }else{
                inValue = inArr[i];
            }
            ret += String.format("%d", inValue);

            if(i<size-1){
                ret += ".";
            }
        }
        return ret;
    }

    /**
     * Reads inData[0..5] as year-in-century, month, day, hour, minute and second, and puts "20"
     * before the year. With key 0 every field is followed by a tab, the last one included. Any
     * other key gives "20yy.MM.dd HH:mm:ss".
     */
    public static String DataTime_Convert_To_String(int key, byte[] inData){
        String ret = "20";
        int add = 0;

        switch (key){
            case 0:
                for(int i=0; i<6; i++){
                    ret += DataTime_Length_Check(inData[add++]) + "\t";
                }
                break;

            default:
                for(int i=0; i<2; i++){
                    ret += DataTime_Length_Check(inData[add++]) + ".";
                }
                ret += DataTime_Length_Check(inData[add++]) + " ";
                for(int i=0; i<2; i++){
                    ret += DataTime_Length_Check(inData[add++]) + ":";
                }
                ret += DataTime_Length_Check(inData[add++]);
                break;
        }
        return ret;
    }

    /**
     * Any value under 10, negatives included, gets a "0" in front, so 7 gives "07" and 12 stays
     * "12".
     */
    public static String DataTime_Length_Check(byte inData){
        String ret;
        if(inData < 10){
            ret = "0" + String.format("%d", inData);
        }else{
            ret = String.format("%d", inData);
        }
        return ret;
    }

    /**
     * ByteBuffer is big-endian by default, so 1.0f gives {0x3F, 0x80, 0x00, 0x00}. That is the
     * reverse of the little-endian order that arr2float reads.
     */
    public static byte[] float2ByteArray (float value){
        return ByteBuffer.allocate(4).putFloat(value).array();
    }

    /**
     * Same big-endian conversion as float2ByteArray.
     */
    public static byte[] floatByteArray (float value){
        return ByteBuffer.allocate(4).putFloat(value).array();
    }

    /**
     * Parses six field bytes as a start time, then moves it by DataNo × 10 minutes: forward for
     * key 0, backward otherwise. The result is "yyyy.MM.dd HH:mm:ss". Example: DataNo 6 with key 0
     * adds 60 minutes. Calendar carries any rollover across hours, days and months. If parsing
     * fails, the result is "".
     */
    public static String EndDataTime_Calculator(int key, int DataNo, byte[] inData){
        String ret = "";
        String start_date;
        String[] temp_value = new String[6];

        for(int i=0; i<6; i++){
            if(inData[i] < 10){
                temp_value[i] = "0" + String.format("%d", inData[i]);
            }else{
                temp_value[i] = String.format("%d", inData[i]);
            }
        }
        start_date = "20" + temp_value[0] + "." + temp_value[1] + "." +  temp_value[2] +
                " " + temp_value[3] + ":" + temp_value[4] + ":" + temp_value[5];

        // Parsing and formatting both use the default time zone, so the offset cancels out and
        // only the minute shift changes the result.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        try {
            Date StartDate = formatter.parse(start_date);
            Calendar cal = new GregorianCalendar(Locale.KOREA);
            cal.setTime(StartDate);

            // each data record covers 10 minutes
            if(key == 0){
                cal.add(Calendar.MINUTE,  (DataNo * 10));
            }else{
                cal.add(Calendar.MINUTE, -(DataNo * 10));
            }

            SimpleDateFormat fm = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
            ret = fm.format(cal.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Splits a count of seconds since the Unix epoch into {year, month, day, hour, minute,
     * second}. The days are re-based to 1968, a leap year, so that each four-year block starts
     * with its leap year. Trace for binary 0: 731 days since 1968, remainder 731 ≥ 60 so
     * fourYearPeriods becomes 1, wholeYears = 730 / 365 = 2 and daysSinceFirstOfYear = 0. That
     * gives {1970, 1, 1, 0, 0, 0}.
     */
    public static int[] BinaryToData(int binary){
        int[] ret = new int[6];

        int fourYears          = 366 + (365*3);
        int fourYearsSince1968 = 366 + 365;
        byte month             = 0;
        int monthDay[] = {0,31,59,90,120,151,181,212,243,273,304,334,365};
        int wholeMinutes       = 0;
        int wholeHours         = 0;
        int wholeDays          = 0;
        int wholeDaysSince1968 = 0;
        int fourYearPeriods    = 0;
        int daysSinceCurLYear  = 0;
        int wholeYears         = 0;
        int daysSinceFirstOfYear = 0;
        int year                 = 0;
        byte day                 = 0;
        byte sec = 0, min = 0, hour = 0;

        int daysToMonth;
        int dayOfWeek;

        wholeMinutes     = binary / 60;
        sec              = (byte)(binary - (wholeMinutes * 60));
        wholeHours       = wholeMinutes / 60;
        min              = (byte)( wholeMinutes - (wholeHours * 60));
        wholeDays        = wholeHours / 24;
        hour             = (byte)(wholeHours - (wholeDays * 24));
        wholeDaysSince1968 = wholeDays + fourYearsSince1968;
        fourYearPeriods  = wholeDaysSince1968 / fourYears;
        daysSinceCurLYear= wholeDaysSince1968 % fourYears;

        // A remainder of 60 or more means the block's leap day has passed, so it is counted with
        // the earlier leap days before the whole years are found.
        if(daysSinceCurLYear >= 60){
            fourYearPeriods ++;
        }
        wholeYears         = (wholeDaysSince1968 - fourYearPeriods) / 365;
        daysSinceFirstOfYear = wholeDaysSince1968 - (wholeYears * 365) - fourYearPeriods;

        // Inside the leap year itself, days from index 60 on are shifted by one so that the month
        // lookup below gets Feb 29 right.
        if( !(daysSinceCurLYear > 365) && (daysSinceCurLYear >= 60)){
            daysSinceFirstOfYear ++;
        }
        year   = wholeYears + 68;
        month  = 13;
        daysToMonth = 366;
        // Steps month down from 13 until the cumulative days before that month are no more than
        // the day of the year. From March on, one day is added when the year is divisible by 4.
        // year holds years since 1900 here, and since 1900 is divisible by 4 this gives the same
        // test as the full year.
        while(daysSinceFirstOfYear < daysToMonth){
            month         -= 1;
            daysToMonth   = monthDay[month-1];
            if(month > 2 && ((year % 4) == 0)){
                daysToMonth   += 1;
            }
        }
        day     = (byte)(daysSinceFirstOfYear - daysToMonth + 1);

        dayOfWeek = (wholeDays + 4) % 7;

        ret[0] = (year + 1900);
        ret[1] = (month);
        ret[2] = (day);
        ret[3] = (hour);
        ret[4] = (min);
        ret[5] = (sec);
        return ret;
    }

    /**
     * msg is a string resource id passed to Toast.makeText, not the text itself.
     */
    public static void ToastMsg_View(Context context, int msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The high byte gives whole degrees, and bit 7 adds half a degree. 0x1980 gives 25 + 0.5 =
     * 25.5.
     */
    public static float TempHumi_u16_to_Temperature(int inVal){
        float ret;
        int val1 = (int)(inVal>>8);
        int val2 = (int)(inVal>>7)&0x1;

        if(val2 == 1){
            ret = (float)val1 + (float)0.5;
        }else{
            ret = val1;
        }

        return ret;
    }

    /**
     * Takes the low byte and keeps its low 7 bits, in the range 0..127. 0xC8 casts to -56, is
     * lifted to 200, and 200 % 128 gives 72. A low byte of 0 becomes 256, then 0.
     */
    public static byte TempHumi_u16_to_Humidity(int inVal){
        int ret = (byte)(inVal % 0x100);

        if(ret<= 0){
            ret += 0x100;
        }

        return (byte)(ret % 0x80);
    }

    /**
     * Formats the current offset of the default zone as "(Z)", for example "(+0930)". This returns
     * {sign, hours, minutes}, where the sign is 0 for a negative offset and 1 otherwise: "(+0930)"
     * gives {1, 9, 30}. Formatting at the present moment means any daylight-saving shift in effect
     * is included.
     */
    public static byte[] TimeZone_ByteReturn(){
        byte[] ret = new byte[3];

        TimeZone mytimezone = TimeZone.getDefault();
        String locationText = mytimezone.getID();
        Date date = new Date();
        mytimezone = TimeZone.getTimeZone(locationText);
        DateFormat dd = new SimpleDateFormat("(Z)");
        dd.setTimeZone(mytimezone);

        String zone = dd.format(date);
        if(zone.contains("-")){
            ret[0] = 0;
        }else {
            ret[0] = 1;
        }

        String send_timezone = zone.substring(2, 4);
        ret[1] = Byte.parseByte(send_timezone);
        ret[2] = Byte.parseByte(zone.substring(4, 6));

        return ret;
    }

    /**
     * Removes the parentheses from the "(Z)" output, so "(+0900)" gives "+0900".
     */
    public static String TimeZone_StringReturn(){
        String ret = "";
        TimeZone mytimezone = TimeZone.getDefault();
        String locationText = mytimezone.getID();
        Date date = new Date();
        mytimezone = TimeZone.getTimeZone(locationText);
        DateFormat dd = new SimpleDateFormat("(Z)");
        dd.setTimeZone(mytimezone);

        ret = dd.format(date);
        ret = ret.substring(1,6);
        return ret;
    }

    /**
     * Celsius to Fahrenheit, rounded to a whole degree: 25.5 gives 77.9, which rounds to 78.0.
     */
    public static float tempConvert(float inTemp){
        return (float)Math.round((inTemp * (float)1.8) + 32);
    }

    /**
     * Removes every double quote. Null or empty input gives "".
     */
    public static String getRd200pSSID(String inStr){
        String str = "";
        if(!TextUtils.isEmpty(inStr)){
            str = inStr.replace("\"", "");
        }
        return str;
    }

    /**
     * Expects "y-M-d H:m:s". Each loop pulls tokens in fixed groups, so a group with a missing
     * part throws NoSuchElementException, and if extra groups appear, the last one wins. The
     * result is in the default time zone with seconds set to zero. The milliseconds field is not
     * cleared by set, so it keeps the value from Calendar.getInstance().
     */
    public static long getDateTime_for_long(String l_strDateTime)
    {
        Calendar calObj = Calendar.getInstance();
        int l_intYear, l_intMonth, l_intDay, l_intHour, l_intMinute;

        /* DateTime Tokenizer */

        StringTokenizer l_strDateTokenizer1 = new StringTokenizer(l_strDateTime, " ");

        String l_strDate = null, l_strTime = null;
        while (l_strDateTokenizer1.hasMoreTokens()) {
            l_strDate = l_strDateTokenizer1.nextToken();
            l_strTime = l_strDateTokenizer1.nextToken();
        }

        /* Date Tokenizer */

        StringTokenizer l_strDateTokenizer2 = new StringTokenizer(l_strDate, "-");
        l_intDay = l_intMonth = l_intYear = 0;
        while (l_strDateTokenizer2.hasMoreTokens()) {
            l_intYear  = Integer.parseInt(l_strDateTokenizer2.nextToken());
            l_intMonth = Integer.parseInt(l_strDateTokenizer2.nextToken());
            l_intDay   = Integer.parseInt(l_strDateTokenizer2.nextToken());
        }

        /* Time Tokenizer */

        StringTokenizer l_strDateTokenizer3 = new StringTokenizer(l_strTime, ":");
        l_intHour = l_intMinute = 0;
        while (l_strDateTokenizer3.hasMoreTokens()) {
            l_intHour   = Integer.parseInt(l_strDateTokenizer3.nextToken());
            l_intMinute = Integer.parseInt(l_strDateTokenizer3.nextToken());
            // seconds are parsed but not used
            Integer.parseInt(l_strDateTokenizer3.nextToken());
        }
        // Calendar months start at 0, so the parsed month is reduced by one.
        calObj.set(l_intYear, l_intMonth -1, l_intDay, l_intHour, l_intMinute, 0);

        return calObj.getTimeInMillis();
    }

    /**
     * Splits the text at "(" and handles only pieces containing ")". Each piece is cut at commas,
     * its quotes are removed and its first four fields are kept. The ")" stays on the last field:
     * (\"Lab\",\"AA\",-50,6) gives {"Lab", "AA", "-50", "6)"}. Pieces with fewer than four fields
     * throw inside the try, are logged and are skipped.
     */
    public static ArrayList<String[]> recWiFiScanList(final String inStr){

        StringTokenizer l_strDateTokenizer1 = new StringTokenizer(inStr, "(");

        String ttest ="";
        ArrayList<String[]> ret = new ArrayList<>();
        while (l_strDateTokenizer1.hasMoreTokens()) {
           ttest = l_strDateTokenizer1.nextToken();
           if(ttest.indexOf(")") > -1){
                try {
                    StringTokenizer l_strDateTokenizer2 = new StringTokenizer(ttest, ",");
                    String[] testAr = new String[l_strDateTokenizer2.countTokens()];
                    for (int i = 0; i < testAr.length; i++) {
                        testAr[i] = l_strDateTokenizer2.nextToken().replaceAll("\"", "");
                    }

                    // Entries whose second field starts with "FT_P" and is exactly 13 characters
                    // long are left out of the list.
                    if( testAr[1].startsWith("FT_P") && testAr[1].length() == 13){
                            continue;
                    }else{
                        ret.add(new String[]{testAr[0], testAr[1], testAr[2], testAr[3]});
                    }
                }catch (Exception e){
                    Log.e("Util", "Exception : " + e);
                }
            }
        }

        return ret;
    }

    public static boolean emailCheckProcess(String inStr){
        String regex = "^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(inStr);
        // 정규식과 매치하는지 확인
        boolean result = m.matches();
        return result;
    }

    /**
     * Every character in inChar is a separate delimiter, and runs of delimiters collapse. "a--b"
     * split on "-" gives {"a", "b"}, and empty input gives a zero-length array.
     */
    public static String[] stringTokenizerProcess(String inStr, String inChar){
        StringTokenizer l_strDateTokenizer1 = new StringTokenizer(inStr, inChar);
        int dataNo = l_strDateTokenizer1.countTokens();
        int add = 0;
        String ret[] = new String[dataNo];
        String tmp = "";
        while(l_strDateTokenizer1.hasMoreTokens() && add<=dataNo){
            tmp    = l_strDateTokenizer1.nextToken();
            ret[add++] = tmp;
        }
        return ret;
    }

    /**
     * Pads the month, day, hour, minute and second to two digits, for example "3" to "03", and
     * leaves the year unchanged. A side without a space gives an empty part. Fewer than three date
     * or time pieces throw ArrayIndexOutOfBoundsException.
     */
    public static String charDateTimeInfo(String inStartDT, String inEndDT){
        // "y-M-d H:m:s ~ y-M-d H:m:s" with zero-padded fields
        String startStr  = "";
        String endStr    = "";
        String[] str = stringTokenizerProcess(inStartDT, " ");
        if(str.length>=2){
            String[] strDate = stringTokenizerProcess(str[0],"-");
            for(int i=0; i<2; i++){
                if(strDate[i+1].length()<2){
                    strDate[i+1] = "0" + strDate[i+1];
                }
            }
            String[] strTime = stringTokenizerProcess(str[1],":");
            for(int i=0; i<3; i++){
                if(strTime[i].length()<2){
                    strTime[i] = "0" + strTime[i];
                }
            }

            startStr = strDate[0] + "-" + strDate[1] + "-"  + strDate[2]
                    + " " + strTime[0] + ":" + strTime[1] + ":" + strTime[2];
        }

        str = stringTokenizerProcess(inEndDT, " ");
        if(str.length>=2){
            String[] strDate = stringTokenizerProcess(str[0],"-");
            for(int i=0; i<2; i++){
                if(strDate[i+1].length()<2){
                    strDate[i+1] = "0" + strDate[i+1];
                }
            }

            String[] strTime = stringTokenizerProcess(str[1],":");
            for(int i=0; i<3; i++){
                if(strTime[i].length()<2){
                    strTime[i] = "0" + strTime[i];
                }
            }
            endStr = strDate[0] + "-" + strDate[1] + "-"  + strDate[2]
                    + " " + strTime[0] + ":" + strTime[1] + ":" + strTime[2];
        }
        return startStr + " ~ " + endStr;
    }

    /**
     * Joins three date parts with "-" and three time parts with ":" into "date time". Both arrays
     * need at least three elements.
     */
    private String textDateProcess(String[] inDate, String[] inTime){
        String ret = inDate[0] + "-" + inDate[1] + "-"  +  inDate[2]
                + " " + inTime[0] + ":" + inTime[1] + ":" + inTime[2];
        return ret;
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 64 lowercase hex
     * digits. It returns null if SHA-256 is unavailable.
     */
    public static String convertSHA256(String str) {
        String SHA = null;

        try{
            MessageDigest sh = MessageDigest.getInstance("SHA-256");
            sh.update(str.getBytes());
            byte byteData[] = sh.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                // Adding 0x100 before taking the hex digits keeps the leading zero: 0x0A becomes
                // "10a", then "0a".
                sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }
            SHA = sb.toString();

        }catch(NoSuchAlgorithmException e){
            e.printStackTrace();
            SHA = null;
        }
        return SHA;
    }


    /**
     * Two lowercase hex digits followed by a space: (byte) -1 gives "ff ".
     */
    public static String byteArrayToHex(byte a) {
        String ret = "";

        ret = String.format("%02x ", (a & 0xFF));
        return ret;
    }

    /**
     * Only the low byte is used, with "0x" in front: 0x1AB gives "0xab ".
     */
    public static String byteArrayToHex(int a) {
        String ret = "";

        ret = String.format("%02x ", (a & 0xFF));
        return "0x"+ret;
    }

    /**
     * Builds a time from six device fields (the year-in-century after "20") in the default zone.
     * It returns true when that time is within 5 minutes of now on either side. A parse failure
     * returns false.
     */
    public static boolean deviceTimeCheck(int[] inData){
        boolean ret = false;

        int compareValue = 5;
        String str = String.format("20%d-%d-%d %d:%d:%d", inData[0], inData[1], inData[2],
                inData[3], inData[4], inData[5]);

        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date nDT = new Date();

        try {
            Date date = sdFormat.parse(str);
            // The difference is in whole minutes, truncated toward zero, so a gap of 5 min 59 s
            // still counts as 5 and passes.
            long calDateDays = (date.getTime() - nDT.getTime()) / (60*1000);

            if((calDateDays <= compareValue) && (calDateDays >= -compareValue)){
                ret = true;
            }else{
                ret = false;
            }

        }catch (Exception e){

        }

        return ret;
    }

    /**
     * Six decimal digits from SecureRandom. Leading zeros are kept, so the result is always six
     * characters long.
     */
    public static String createKeyProcess(){
        String ret = "";
        Random random = new SecureRandom();
        for(int i=0; i<6; i++){
            ret += String.format("%d", random.nextInt(10));
        }
        return ret;
    }

}
