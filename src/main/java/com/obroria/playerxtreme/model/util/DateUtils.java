/*
 * Date helpers that parse and format strings with a SimpleDateFormat pattern given on each call,
 * compare dates with the device clock, shift dates through Calendar and count whole days between
 * two instants. Most checks against today compare only the year, month and day fields in the
 * default time zone, so the time of day does not count. Parse failures are printed and then become
 * "", 0 or null instead of being thrown. Each call builds its own formatter, so the only shared
 * state is the lazily created instance.
 */
package com.obroria.playerxtreme.model.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static DateUtils instance;
    private static String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "June", "July", "Aug", "Sep", "Oct", "Nov",
            "Dec"};

    private DateUtils() {
    }

    public static DateUtils getInstance() {
        if (instance == null) instance = new DateUtils();
        return instance;
    }




    /**
     * Parses with parseDate. A string that does not parse gives null, and d.getYear then throws
     * NullPointerException.
     */
    public boolean isTodayDate(String date, String dateFormat) {
        Date d = parseDate(dateFormat, date);
        Date currentDate = new Date();
        // getYear is offset by 1900 on both sides, so comparing the raw fields still works. Any
        // two instants on the same local calendar day match.
        if(d.getYear() == currentDate.getYear() &&
                d.getMonth() == currentDate.getMonth() &&
                d.getDate() == currentDate.getDate()){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Same day test as above but with no parsing. A null argument throws NullPointerException.
     */
    public boolean isTodayDate(Date date1){
        Date currentDate = new Date();
        if(date1.getYear() == currentDate.getYear() &&
                date1.getMonth() == currentDate.getMonth() &&
                date1.getDate() == currentDate.getDate()){
            return true;
        }else{
            return false;
        }
    }
    /**
     * @param dateFormat : format of date needed
     * @return : current date in dateFormat followed by
     * the short display name of the default time zone
     */
    public String getTimeStampWithTimeZone(String dateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        // false asks for the standard-time name even while daylight time is in force. The name is
        // appended with no separator, so pattern "HH:mm" at 14:30 in a zone whose short name is
        // IST gives "14:30IST".
        String timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        String finalTime = sdf.format(new Date());
        finalTime = finalTime + timeZone;
        return finalTime;

    }

    /**
     * Parses and reformats with the same pattern, which normalises the text: "HH:mm" turns "9:5"
     * into "09:05". parse(String) ignores trailing text after a match, and a failed parse returns
     * "".
     */
    public String formatDate(String dateFormat, String inputDateStr) {
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        String formattedDate = "";
        try {
            formattedDate = format.format(format.parse(inputDateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Converts between two patterns. For example, input "HH:mm" with "14:05" and expected "hh:mm
     * a" gives "02:05 PM" in an English locale. On a parse failure it returns "".
     */
    public String formatDate(String inputFormat, String expectedFormat, String inputDateStr) {
        SimpleDateFormat format = new SimpleDateFormat(inputFormat);
        String formattedDate = "";
        try {
            formattedDate = new SimpleDateFormat(expectedFormat).format(format.parse(inputDateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Counts whole days between the parsed date and this same clock time yesterday, as an absolute
     * value. Midnight three days ago, checked at noon, is 2.5 days from yesterday noon, which
     * truncates to 2. A parse failure returns 0, which looks the same as a real zero.
     */
    public long calculateMissingDays(String inputDate, String format){
        SimpleDateFormat fmt = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = fmt.parse(inputDate);
            Date currentDate = new Date();
            Date previousDate = addDays(currentDate, -1);
            return calculateDays(date.getTime(),previousDate.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Both strings must parse with the same pattern. The result is the absolute whole-day gap, and
     * 0 also stands for a parse failure.
     */
    public long calculateMissingDays( String sd, String ed, String format){
        SimpleDateFormat fmt = new SimpleDateFormat(format);
        Date sd1 = null, ed1 = null;
        try {
            sd1 = fmt.parse(sd);
            ed1 = fmt.parse(ed);
            return calculateDays(sd1.getTime(),ed1.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns null when the text does not parse. A null or invalid pattern makes the
     * SimpleDateFormat constructor throw, and that exception is not caught here.
     */
    public Date parseDate(String format, String inputDate) {
        SimpleDateFormat fmt = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = fmt.parse(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * True only when the hour and minute equal the current ones; the date and seconds are ignored.
     * With "HH:mm", "14:30" matches at any moment from 14:30:00 to 14:30:59. Null or empty text
     * gives false without parsing, but non-empty text that fails to parse throws
     * NullPointerException.
     */
    public boolean compareToCurrentTime(String inputDateStr, String format) {
        Date currentTime = new Date();
        if (inputDateStr != null && !inputDateStr.isEmpty()) {
            Date time = parseDate(format, inputDateStr);
            if (currentTime.getHours() == time.getHours() && currentTime.getMinutes() == time.getMinutes())
                return true;
        }
        return false;
    }

    public String formatDate(String format, Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * Milliseconds since the epoch.
     */
    public long getCurrentDate(){
        return new Date().getTime();
    }

    /**
     * Adding to Calendar.DATE keeps the local clock time across a daylight-saving change, so the
     * result is not always n times 24 hours later. A null date makes setTime throw, which is
     * caught, and the calendar then still holds the current time, so the result is now plus
     * daysToAdd.
     */
    public Date addDays(Date date , int daysToAdd){
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(date);
        }catch(Exception e){
            e.printStackTrace();
        }
        cal.add(Calendar.DATE, daysToAdd);
        return cal.getTime();
    }

    /**
     * Calendar clamps the day to the target month's length, so the 31st of January plus one month
     * gives the last day of February. A null date works from the current time, as in addDays.
     */
    public Date addMonths(Date date , int monthsToAdd){
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(date);
        }catch(Exception e){
            e.printStackTrace();
        }
        cal.add(Calendar.MONTH, monthsToAdd);
        return cal.getTime();
    }

    public String getYesterdayDate(String format) {
        Date date = addDays(new Date(), -1);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * date is epoch milliseconds; the next day keeps the same clock time.
     */
    public String getNextDate(long date, String format) {
        Date date1 = addDays(new Date(date), 1);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date1);
    }
    /**
     * Returns true when the first instant is equal to or later than the second. With 1000 and 2000
     * it returns false; with equal values it returns true.
     */
    public static boolean compareDates(long date1, long date2){
        Date firstDate = new Date(date1);
        Date secondDate = new Date(date2);
        if(firstDate.before(secondDate)){
            return false;
        }else {
            return true;
        }

    }
    /**
     * If parsing fails, the exception is caught and the calendar keeps the current time, so the
     * result is now plus daysToAdd instead of an error.
     */
    public Date addDays(String date ,String format, int daysToAdd){
        Calendar cal = Calendar.getInstance();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            Date date1 = sdf.parse(date);
            cal.setTime(date1);
        }catch(Exception e){
            e.printStackTrace();
        }
        cal.add(Calendar.DATE, daysToAdd);
        return cal.getTime();
    }
    /**
     * The result is formatted back with the input pattern. On a parse failure it formats the
     * current time plus monthsToAdd.
     */
    public String addMonths(String date, String format, int monthsToAdd){
        Calendar cal = Calendar.getInstance();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            Date date1 = sdf.parse(date);
            cal.setTime(date1);
        }catch(Exception e){
            e.printStackTrace();
        }
        cal.add(Calendar.MONTH, monthsToAdd);
        Date date2 = cal.getTime();
        return formatDate(format, date2);
    }

    /**
     * Returns -1, 0 or 1 from Date.compareTo. A parse failure also returns 0, which reads the same
     * as equal dates.
     */
    public static int compareDates(String date1, String date2, String format){
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Parsing both strings in UTC keeps daylight-saving gaps in the device zone from shifting
        // one of the two instants.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = sdf.parse(date1);
            d2 = sdf.parse(date2);
            return d1.compareTo(d2);
        } catch (Exception e) {
         e.printStackTrace();
        }
        return 0;
    }

    /**
     * 0 is treated as never set and counts as a different day. Any other value is compared with
     * today by its local year, month and day.
     */
    public boolean isDifferentDay(long date) {
        if (date == 0)
            return true;
        Date date1 = new Date(date);
        Date currentDate = new Date();
        if(date1.getYear() == currentDate.getYear() &&
                date1.getMonth() == currentDate.getMonth() &&
                date1.getDate() == currentDate.getDate()){
            return false;
        }else{
            return true;
        }

    }

    /**
     * 1000*60*60*24 is 86,400,000, which fits in an int. Integer division truncates toward zero
     * before the sign is dropped, so a gap of plus or minus 36 hours gives 1.
     */
    public long calculateDays(long sd1 , long ed1){
        long days = (ed1 - sd1)/(1000*60*60*24);
        return days > 0 ? days : (days*-1);
    }


    /**
     * Same arithmetic as the millisecond overload. Either string failing to parse gives null from
     * parseDate, which throws NullPointerException on the next line.
     */
    public long calculateDays(String sd, String ed, String format){
        Date sd1 = parseDate(format , sd);
        Date ed1 = parseDate(format , ed);
        long days = (ed1.getTime() - sd1.getTime())/(1000*60*60*24);
        return days > 0 ? days : (days*-1);
    }
}
