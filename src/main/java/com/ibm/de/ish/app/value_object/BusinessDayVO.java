package com.ibm.de.ish.app.value_object;

import android.util.Pair;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** 
 * Value object for one business day: a display name for the day and the list of
 * time slots the day is split into.
 */
public class BusinessDayVO {

    private String dayName;
    private ArrayList<String> timeSlots = new ArrayList<String>();

    final private int timeSlotLengthInMinutes = 60;
    final private String dateTimeSplitChar = " ";
    final private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Static and shared by every instance and by the static helper. Each caller sets a GMT
     * calendar on it before use, so its parse and format always work in GMT.
     */
    final static private SimpleDateFormat dateTimeFormatForGMT = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    final static private String CALL_ME_NOW = "In wenigen Minuten";
    final private String separationTokenCommaSpace = ", ";
    final private String separationTokenSpaceDashSpace = " - ";

    /**
     * Constructor generates a list of timeSlots, splitting a given BusinessDay into from / to.
     * These timeSlots will be serialized as Strings into ArrayList timeSlots
     *
     * @param from          start of the business day in GMT, format "dd.MM.yyyy HH:mm"
     * @param to            end of the business day in GMT, format "dd.MM.yyyy HH:mm"
     * @param dayNameFromResource   first item in this list is used for today, e.g. "Heute, dd.MM.yyyy".
     *                              The items at index 1 to 7 are the weekday names of the actual locale,
     *                              beginning with sunday at index 1 (Calendar.DAY_OF_WEEK)
     * @throws  ParseException
     */
    public BusinessDayVO(String from, String to, String[] dayNameFromResource) throws ParseException {


        Calendar calendarNow_LocalTZ = Calendar.getInstance();

        int dayOfMonth_fromThatDay_LocalTZ;
        int monthJan0_fromThatDay_LocalTZ;
        int year_fromThatDay_LocalTZ;

        int dayOfMonth_now_LocalTZ;
        int monthJan0_now_LocalTZ;
        int year_now_LocalTZ;

        dayOfMonth_now_LocalTZ = calendarNow_LocalTZ.get(Calendar.DAY_OF_MONTH);
        // Month is Jan = 0
        monthJan0_now_LocalTZ = calendarNow_LocalTZ.get(Calendar.MONTH);
        year_now_LocalTZ = calendarNow_LocalTZ.get(Calendar.YEAR);

        Date dateNow = calendarNow_LocalTZ.getTime();

        Calendar calendarBusinessDayStart_LocalTZ = Calendar.getInstance();
        Calendar calendarBusinessDayEnd_LocalTZ;

        boolean weAreTalkingAboutToday = false;

        // dateTimeFormatForGMT parses and formats timestamps in GMT
        Calendar calendarGMT = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Parsing reads the string as GMT. The default-timezone calendars below then split the
        // resulting Date into local fields. For example, "23:30" GMT in a UTC+1 zone becomes 00:30
        // on the next local day.
        dateTimeFormatForGMT.setCalendar(calendarGMT);

        // first step: parse start date time
        calendarBusinessDayStart_LocalTZ.setTime(dateTimeFormatForGMT.parse(from));
        dayOfMonth_fromThatDay_LocalTZ = calendarBusinessDayStart_LocalTZ.get(Calendar.DAY_OF_MONTH);
        // Month is Jan = 0
        monthJan0_fromThatDay_LocalTZ = calendarBusinessDayStart_LocalTZ.get(Calendar.MONTH);
        year_fromThatDay_LocalTZ = calendarBusinessDayStart_LocalTZ.get(Calendar.YEAR);

        // second step: parse end date time
        calendarBusinessDayEnd_LocalTZ = Calendar.getInstance();
        calendarBusinessDayEnd_LocalTZ.setTime(dateTimeFormatForGMT.parse(to));


        SimpleDateFormat dateFormatLocalTZ = new SimpleDateFormat("dd.MM.yyyy");

        // are we looking at the businessDays for today? then let's print 'today' !!
        if (dayOfMonth_now_LocalTZ == dayOfMonth_fromThatDay_LocalTZ &&
            monthJan0_now_LocalTZ == monthJan0_fromThatDay_LocalTZ &&
            year_now_LocalTZ == year_fromThatDay_LocalTZ) {
            weAreTalkingAboutToday = true;
            // getStartEndTimeStamps splits dayName on ", " and takes the second part as the date.
            // The day names must therefore not contain ", ".
            dayName = dayNameFromResource[0] + ", " +  dateFormatLocalTZ.format(calendarBusinessDayStart_LocalTZ.getTime());
        }
        else {
            weAreTalkingAboutToday = false;
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so dayNameFromResource needs at
            // least 8 entries.
            int nameOfTheDayIndex = calendarBusinessDayStart_LocalTZ.get(Calendar.DAY_OF_WEEK);  // minimum index is 1 !!
            dayName = dayNameFromResource[nameOfTheDayIndex] + ", " +  dateFormatLocalTZ.format(calendarBusinessDayStart_LocalTZ.getTime());
        }


        // time slots are only built for today or for a business day that has not started yet
        if (true == weAreTalkingAboutToday || true == calendarNow_LocalTZ.before(calendarBusinessDayStart_LocalTZ)) {
            Date beginTimeSlot;
            Date endTimeSlot;
            Date maxEndDate = calendarBusinessDayEnd_LocalTZ.getTime();

            // get 1st possible slot for pickup (beginTimeSlot + (timeSlotLengthInMinutes))

            // we have to check if we are looking at 'today' and
            // if nowDateTime is after businessday_StartDateTime
            // then the first slot starts at the first full slot boundary after now
            boolean callNow = false;

            if (true == weAreTalkingAboutToday && calendarBusinessDayStart_LocalTZ.before(calendarNow_LocalTZ)) {
                callNow = true;
                // Steps in 60-minute jumps from the business day start, so slot boundaries stay
                // aligned to that start. Start 09:00 and now 11:20 give a first slot of 12:00 -
                // 13:00; start 09:30 gives 11:30 - 12:30. If now equals a boundary exactly,
                // before() is false and the slot starts at now.
                while (calendarBusinessDayStart_LocalTZ.before(calendarNow_LocalTZ))
                {
                    //adding 60min per iteration, so:
                    // in the 1st iteration '9:00' will be '10:00' and if it is not beforeNow (true)
                    // in the 2nd iteration '10:00' will be '11:00' and if it is not beforeNow (true)
                    // in the 3rd iteration '11:00' will be '12:00' and if it is not beforeNow (true)
                    // this will happen.. and when beforeNow = false, we save this calendar (12:00) as beginEntry for the slot list
                    calendarBusinessDayStart_LocalTZ.add(Calendar.MINUTE, timeSlotLengthInMinutes);
                }
                beginTimeSlot = calendarBusinessDayStart_LocalTZ.getTime();
                calendarBusinessDayStart_LocalTZ.add(Calendar.MINUTE, timeSlotLengthInMinutes);
                endTimeSlot = calendarBusinessDayStart_LocalTZ.getTime();
            }
            else {
                beginTimeSlot = calendarBusinessDayStart_LocalTZ.getTime();
                calendarBusinessDayStart_LocalTZ.add(Calendar.MINUTE, timeSlotLengthInMinutes);
                endTimeSlot = calendarBusinessDayStart_LocalTZ.getTime();
            } // End of checking businessDay_StartDateTime

            // SHOW THE CALL NOW ENTRY ONLY IF WE ARE IN THE MIDDLE OF TODAYS BUSINESS DAY
            // AND THE END OF THE BUSINESS DAY (MAXENDDATE) IS NOT REACHED YET
            if (true == callNow && dateNow.before(maxEndDate)) {
                timeSlots.add(CALL_ME_NOW);
            }

            // A slot is added only if it ends at or before the end of the business day, so a
            // trailing partial slot is dropped. Start 09:00 and end 17:30 give a last slot of
            // 16:00 - 17:00. A day shorter than one slot yields no time slots.
            while (endTimeSlot.after(maxEndDate) == false) {



                // Local "HH:mm - HH:mm". getStartEndTimeStamps splits on " - ", so both places
                // must use the same separator.
                timeSlots.add(timeFormat.format(beginTimeSlot) + separationTokenSpaceDashSpace + timeFormat.format(endTimeSlot));
                beginTimeSlot = endTimeSlot;
                calendarBusinessDayStart_LocalTZ.add(Calendar.MINUTE, timeSlotLengthInMinutes);
                endTimeSlot =  calendarBusinessDayStart_LocalTZ.getTime();
            } // End of iterating over businessday
        } // End of checking for today
    }

    public String getDayName() {
        return dayName;
    }

    /**
     * Returns the internal list itself, so changes made by the caller change this object.
     */
    public ArrayList<String> getTimeSlots() {
        return timeSlots;
    }

    /**
     * Appends the entries without removing duplicates.
     */
    public void addTimeSlots(ArrayList<String> timeSlots) {
        this.timeSlots.addAll(timeSlots);
    }

    /**
     * This method checks given startTimestamp and endTimestamp, if they are on the same day of month
     * in the default timezone.
     * If so, it returns one pair (startTimeStamp, endTimeStamp). Otherwise it returns two pairs:
     * start until midnight of the following day, and midnight of the end day until end.
     *
     * @param startDateTime -> start Date as String in GMT
     * @param endDateTime -> end Date as String in GMT
     * @return Pair<String, String>[] each pair contains start date/time at first and end date/time at second, in GMT
     */
    public static Pair<String, String>[] getStartEndInSameDayForDefaultTZ(String startDateTime, String endDateTime) throws ParseException {

        // dateTimeFormatForGMT parses and formats timestamps in GMT
        Calendar calendarGMT = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        dateTimeFormatForGMT.setCalendar(calendarGMT);

        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(dateTimeFormatForGMT.parse(startDateTime));

        int dayOfMonthStart = startCalendar.get(Calendar.DAY_OF_MONTH);


        Calendar endingCalendar = Calendar.getInstance();
        endingCalendar.setTime(dateTimeFormatForGMT.parse(endDateTime));

        int dayOfMonthEnding = endingCalendar.get(Calendar.DAY_OF_MONTH);

        Pair<String,String>[] pairEndStartDateTime = null;

        // Only the day of month is compared, not the month or the year.
        if (dayOfMonthStart == dayOfMonthEnding) {
            // The input strings are returned unchanged.
            pairEndStartDateTime = new Pair[] {new Pair<>(startDateTime ,endDateTime)};
        }
        else {
            pairEndStartDateTime = (Pair<String,String>[]) new Pair[2];
            Calendar startCalendar_Day1 = (Calendar)startCalendar.clone();

            // Start of the next day at local midnight. Seconds are already zero because the parse
            // format has no seconds.
            startCalendar.add(Calendar.DAY_OF_MONTH, 1);
            startCalendar.set(Calendar.HOUR_OF_DAY, startCalendar.getActualMinimum(Calendar.HOUR_OF_DAY));
            startCalendar.set(Calendar.MINUTE, startCalendar.getActualMinimum(Calendar.MINUTE));

            Calendar endCalendar_Day1 = startCalendar;
            // Formatted back in GMT, so local midnight in a UTC+1 zone appears as 23:00 of the
            // previous day.
            pairEndStartDateTime[0] = new Pair<String, String>(dateTimeFormatForGMT.format(startCalendar_Day1.getTime()),
                                                               dateTimeFormatForGMT.format(endCalendar_Day1.getTime()));

            // The clone keeps the original end time before endingCalendar is cut back to local
            // midnight.
            Calendar endCalendar_Day2 =  (Calendar)endingCalendar.clone();
            endingCalendar.set(Calendar.HOUR_OF_DAY, endingCalendar.getActualMinimum(Calendar.HOUR_OF_DAY));
            endingCalendar.set(Calendar.MINUTE, endingCalendar.getActualMinimum(Calendar.MINUTE));

            Calendar startCalendar_Day2 = endingCalendar;
            pairEndStartDateTime[1] = new Pair<String, String>(dateTimeFormatForGMT.format(startCalendar_Day2.getTime()),
                                                               dateTimeFormatForGMT.format(endCalendar_Day2.getTime()));
        }

        return pairEndStartDateTime;
    }

    /**
     * this function will extract StartTimestamp and EndTimestamp from a timeSlot string (like '11:00 - 12:00'),
     * using the date contained in dayName.
     * @param timeSlot -> a timeSlot string of this business day;
     *     if it equals CALL_ME_NOW, the current date/time is used for start and end
     * @return Pair<String, String> [pair. Index 0 contains start date/time. pair Index 1 contains end date/time.
     *          so this method translates e.g. the local timeSlot "11:00 - 12:00" of the day in dayName
     *          into the corresponding GMT timestamps ("dd.MM.yyyy HH:mm", "dd.MM.yyyy HH:mm")
     */
    public Pair<String, String> getStartEndTimeStamps(String timeSlot) throws ParseException {

        SimpleDateFormat dateTimeFormatForCurrentLocale = new SimpleDateFormat("dd.MM.yyyy HH:mm");

        String dateTimeStartGMT = null;
        String dateTimeEndGMT = null;

        if (true == timeSlot.equals(CALL_ME_NOW)) {
            Calendar rightNowCalendar = Calendar.getInstance();
            dateTimeStartGMT = dateTimeFormatForGMT.format(rightNowCalendar.getTime());
            // Start and end are the same current moment.
            dateTimeEndGMT = dateTimeStartGMT; // so we have same timestamp for getStartEndTimestamps response
        }
        else {

            String date = dayName.split(separationTokenCommaSpace)[1];
            // A slot without " - " throws ArrayIndexOutOfBoundsException here.
            String timeStart = timeSlot.split(separationTokenSpaceDashSpace)[0];
            String timeEnd = timeSlot.split(separationTokenSpaceDashSpace)[1];
            String dateTimeStart = date.concat(dateTimeSplitChar + timeStart);
            String dateTimeEnd = date.concat(dateTimeSplitChar + timeEnd);

            Calendar calendar = Calendar.getInstance();

            // The slot time is read as local wall time and written out as GMT. For example,
            // "11:00" in a UTC+2 zone becomes "09:00".
            calendar.setTime(dateTimeFormatForCurrentLocale.parse(dateTimeStart));
            dateTimeStartGMT = dateTimeFormatForGMT.format(calendar.getTime());
            calendar.setTime(dateTimeFormatForCurrentLocale.parse(dateTimeEnd));
            dateTimeEndGMT = dateTimeFormatForGMT.format(calendar.getTime());
        }
        return new Pair<String, String>(dateTimeStartGMT, dateTimeEndGMT);
    }

}
