/*
 * Formats the current time with SimpleDateFormat patterns in the default locale, and parses
 * "yyyy-MM-dd" strings in US or English locale to find weekdays, order dates, count days and count
 * hours. Each method builds its own formatter, so the methods share no state. A parse failure ends
 * differently from method to method: the input comes back unchanged, false, an empty string, -1,
 * or a null Date that reaches Calendar.setTime and throws NullPointerException.
 */
package com.pelranix.sdmv2.utils.date_time;

import com.pelranix.sdmv2.adgu.libs.ADGString;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTime {
    public static String getDateTime24() {
        String currentDateTimeString = "";
        // HH gives a 24-hour clock from 00 to 23.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date currentData = Calendar.getInstance().getTime();
        currentDateTimeString = df.format(currentData);
        return currentDateTimeString;
    }

    public static String getDateTime() {
        String currentDateTimeString = "";
        // hh gives 01 to 12. The aa marker comes from the default locale, so its text depends on
        // the device language.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa", Locale.getDefault());
        Date currentData = Calendar.getInstance().getTime();
        currentDateTimeString = df.format(currentData);
        return currentDateTimeString;
    }

    public static String getDateTime(String format) {
        String currentDateTimeString = "";
        // The caller's pattern goes straight to SimpleDateFormat, which throws
        // IllegalArgumentException on an invalid pattern; nothing here catches it.
        DateFormat df = new SimpleDateFormat(format, Locale.getDefault());
        Date currentData = Calendar.getInstance().getTime();
        currentDateTimeString = df.format(currentData);
        return currentDateTimeString;
    }

    public static String getDate() {
        String currentDateTimeString = "";
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date currentData = Calendar.getInstance().getTime();
        currentDateTimeString = df.format(currentData);
        return currentDateTimeString;
    }

    /**
     * The argument is a format pattern, not a date, so this does the same as getDateTime(String).
     */
    public static String getDate(String d) {
        String currentDateTimeString = "";
        DateFormat df = new SimpleDateFormat(d, Locale.getDefault());
        Date currentData = Calendar.getInstance().getTime();
        currentDateTimeString = df.format(currentData);
        return currentDateTimeString;
    }

    public static String getYear() {
        String currentDateTimeString = "";
        DateFormat df = new SimpleDateFormat("yyyy", Locale.getDefault());
        Date currentData = Calendar.getInstance().getTime();
        currentDateTimeString = df.format(currentData);
        return currentDateTimeString;
    }

    public static String getMonth() {
        String currentDateTimeString = "";
        DateFormat df = new SimpleDateFormat("MM", Locale.getDefault());
        Date currentData = Calendar.getInstance().getTime();
        currentDateTimeString = df.format(currentData);
        return currentDateTimeString;
    }

    public static String getDay() {
        String currentDateTimeString = "";
        DateFormat df = new SimpleDateFormat("dd", Locale.getDefault());
        Date currentData = Calendar.getInstance().getTime();
        currentDateTimeString = df.format(currentData);
        return currentDateTimeString;
    }

    public static String getTime() {
        String currentDateTimeString = "";
        DateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        Date currentData = Calendar.getInstance().getTime();
        currentDateTimeString = df.format(currentData);
        return currentDateTimeString;
    }

    public static String getDateTimeWithoutFormat() {
        String currentDateTimeString = "";
        // The default style and default locale decide the layout, so the text differs between
        // devices.
        currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());
        return currentDateTimeString;
    }

    /**
     * Returns the Calendar weekday, from 1 for Sunday to 7 for Saturday.
     */
    public static int getDayNumber(String date) {
        Date dateFoo = null;
        int dayOfWeek = 0;
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        try {
            // On a parse failure dateFoo stays null, and Calendar.setTime then throws
            // NullPointerException.
            dateFoo = curFormater.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar c = Calendar.getInstance();
        c.setTime(dateFoo);
        dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

        return dayOfWeek;
    }

    /**
     * Normalizes a date through a parse and format round trip. The default lenient parsing pads
     * one-digit parts and rolls overflow, so month 13 becomes January of the next year. Input that
     * cannot be parsed comes back unchanged.
     */
    public static String getDateFormat(String date) {
        Date dateFoo = null;
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        try {
            dateFoo = curFormater.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
        
        String newfecha = curFormater.format(dateFoo);

        return newfecha;
    }

    public static String getDateInShortFormat(String date){
        try {

            SimpleDateFormat originalFormat  =  new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date oldDate = originalFormat.parse(date);

            // MEDIUM style in the default locale. If parsing fails, date is never reassigned and
            // the input is returned as it is.
            DateFormat shortDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
            date = shortDateFormat.format(oldDate);

        } catch (Exception ex){
            ex.printStackTrace();
        }
        return date;
    }

    /**
     * The input needs a time part, and day is compared with the Calendar constants from 1 for
     * Sunday to 7 for Saturday. A parse failure leads to the same NullPointerException as in
     * getDayNumber.
     */
    public static boolean isDayOFWeek(String date,int day) {
        Date dateFoo = null;
        int dayOfWeek = 0;
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        try {
            dateFoo = curFormater.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar c = Calendar.getInstance();
        c.setTime(dateFoo);
        dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        //if statements to compare dayOfWeek with weekdays
        if(dayOfWeek == day){
            return true;
        }else{
            return false;
        }
    }

    public static String getDayText(String date){
        String dayText = "";
        Date dateFoo = null;
        int dayOfWeek = 0;
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        try {
            dateFoo = curFormater.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return dayText;
        }

        Calendar c = Calendar.getInstance();
        c.setTime(dateFoo);
        dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        // Maps Calendar's Sunday-first numbers 1 to 7 to Spanish day names. An empty string is
        // returned only when parsing fails.
        switch (dayOfWeek){
            case 1:
                dayText = "Domingo";
                break;
            case 2:
                dayText = "Lunes";
                break;
            case 3:
                dayText = "Martes";
                break;
            case 4:
                dayText = "Miercoles";
                break;
            case 5:
                dayText = "Jueves";
                break;
            case 6:
                dayText = "Viernes";
                break;
            case 7:
                dayText = "Sábado";
                break;
        }

        return dayText;
    }

    /**
     * Counts whole days from fecha1 to fecha2, with a negative result when fecha2 is earlier. Both
     * dates are parsed in one try block. If fecha1 fails, both stay null and the result is 0. If
     * only fecha2 fails, its time counts as epoch 0, which gives a large negative count.
     */
    public static long DaysBetween(String fecha1, String fecha2, String patron) {
        SimpleDateFormat sdf = new SimpleDateFormat(patron, Locale.ENGLISH);
        Date Date1 = null;
        Date Date2 = null;
        long diasEntre = 0;

        try {
            Date1 = sdf.parse(fecha1);
            Date2 = sdf.parse(fecha2);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        long long1 = (Date1 != null) ? Date1.getTime() : 0;
        long long2 = (Date2 != null) ? Date2.getTime() : 0;

        // Adding each instant's own zone offset compares local wall-clock times, so a
        // daylight-saving shift of one hour does not cut a day off the count.
        long diff = (long2 + sdf.getTimeZone().getOffset(long2)) - (long1 + sdf.getTimeZone().getOffset(long1));

        // Integer division truncates toward zero, so a 47-hour gap gives 1.
        diasEntre = diff / (1000 * 60 * 60 * 24);
        return diasEntre;
    }

    public static boolean BetweenDates(String fecha1, String fecha2, String fecha3, String patron) {

        boolean result = false;

        try {

            SimpleDateFormat sdf = new SimpleDateFormat(patron, Locale.ENGLISH);

            Date Date1 = sdf.parse(fecha1);
            Date Date2 = sdf.parse(fecha2);
            Date Date3 = sdf.parse(fecha3);

            // Date.compareTo returns -1, 0 or 1. The product is non-negative exactly when fecha3
            // lies between the other two dates, endpoints included, whichever of them is earlier.
            // For example, 1 x 1 for a descending range gives true. Any parse failure gives false.
            if ((Date1.compareTo(Date3) * Date3.compareTo(Date2)) >= 0) {
                result = true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public static boolean beforeToday(String oldDatetime) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date oldDate = formatter.parse(oldDatetime);
            // today is midnight of the current date, and before is strict, so today itself gives
            // false. afterToday behaves the same way.
            Date today = formatter.parse(getDate());
            return oldDate.before(today);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static boolean afterToday(String dateStr) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date date = formatter.parse(dateStr);
            Date today = formatter.parse(getDate());
            return date.after(today);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static boolean GreaterThan(String from_date, String to_date) {

        boolean result = false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            Date FromDate = sdf.parse(from_date);
            Date ToDate = sdf.parse(to_date);

            // The result is true when from_date is on or before to_date, and false when it is
            // later or either date fails to parse.
            if (FromDate.compareTo(ToDate) <= 0) {
                result = true;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return result;
    }

    public static String getFirstDateOfWeek() {

        Calendar c = Calendar.getInstance();
        // The hour is set instead of cleared, so the time of day really goes to midnight before
        // the date is formatted.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.clear(Calendar.MINUTE);
        c.clear(Calendar.SECOND);
        c.clear(Calendar.MILLISECOND);

        // Moves to Monday within the current Monday-to-Sunday week, whatever day the locale starts
        // its weeks on.
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        String strDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());

        return strDate;

    }

    public static String getFirstDateOfMonth() {

        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.clear(Calendar.MINUTE);
        c.clear(Calendar.SECOND);
        c.clear(Calendar.MILLISECOND);

        // Moves to day 1 of the current month, keeping the month and year.
        c.set(Calendar.DATE, 1);
        String strDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());

        return strDate;

    }

    public static int getDayOfWeekByNumber(){
        int dayOfWeek = 0;

        Calendar mCalendar = Calendar.getInstance();
        int day = mCalendar.get(Calendar.DAY_OF_WEEK);

        // Each branch returns the number Calendar already uses, from 1 for Sunday to 7 for
        // Saturday, so the result matches day. The initial 0 would only remain for a value outside
        // 1 to 7.
        if (Calendar.MONDAY == day) {
            dayOfWeek = 2;
        } else if (Calendar.TUESDAY == day) {
            dayOfWeek = 3;
        } else if (Calendar.WEDNESDAY == day) {
            dayOfWeek = 4;
        } else if (Calendar.THURSDAY == day) {
            dayOfWeek = 5;
        } else if (Calendar.FRIDAY == day) {
            dayOfWeek = 6;
        } else if (Calendar.SATURDAY == day) {
            dayOfWeek = 7;
        } else if (Calendar.SUNDAY == day) {
            dayOfWeek = 1;
        }

        return dayOfWeek;

    }

    /**
     * Turns "yyyy-MM-dd HH:mm:ss" into {"dd/MM/yyyy", "HH:mm:ss"} by splitting on the space and
     * then on dashes. Input that passes the emptyOrNull check but has no space throws
     * ArrayIndexOutOfBoundsException at new_date[1].
     */
    public static String[] formatDateTime(String currentDate) {
        if (ADGString.emptyOrNull(currentDate))
            return new String[]{"", ""};
        String[] new_date = currentDate.split(" ");
        String[] new_day = new_date[0].split("-");

        return new String[]{new_day[2] + "/" + new_day[1] + "/" + new_day[0], new_date[1]};
    }

    public static String[] formatDate(String currentDate) {

        // Expects "yyyy-MM-dd" and returns a one-element array holding "dd/MM/yyyy". There is no
        // null or empty check here.
        String[] new_date = currentDate.split("-");

        return new String[]{new_date[2] + "/" + new_date[1] + "/" + new_date[0]};
    }

    public static int timeDifference(String time_in, String time_out) {

        long hours = 0;

        try {

            // Times parsed without a date fall on the same base day, so the subtraction measures
            // clock time only.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
            Date date1 = sdf.parse(time_in);
            Date date2 = sdf.parse(time_out);

            long difference = date2.getTime() - date1.getTime();
            // an end time earlier than the start time lies on the next day
            if (difference < 0) {
                difference += 1000 * 60 * 60 * 24;
            }
            // Whole hours are truncated. In 22:00:00 and out 06:30:00 give -15.5 h, then 8.5 h
            // after adding a day, then 8. A parse failure returns -1.
            hours = difference / (1000 * 60 * 60);

        } catch (ParseException e) {
            e.printStackTrace();
            hours = -1;
        }

        return (int) hours;
    }

}
