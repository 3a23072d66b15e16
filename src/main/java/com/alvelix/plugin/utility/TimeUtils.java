/*
 * Tracks a server-supplied UTC time in seconds and reports the current network time by adding the
 * device uptime that has passed since it was fetched. The fetched time, the local time and the
 * elapsedRealtime reading are all kept in UserData shared preferences. If no time is stored yet,
 * getNetworkTime asks FineAdsMgr for one and returns "" at once. The callback stores the result
 * and posts EV_NETWORK_TIME, which includes the offline duration measured from the time saved by
 * setOfflineTime. The date helpers work in the device's default time zone. Most of them take
 * seconds and fall back to the device clock when no network time is available.
 */
package com.alvelix.plugin.utility;

import android.os.SystemClock;

import com.alvelix.plugin.PluginCode;
import com.alvelix.plugin.PluginMgr;
import com.alvelix.plugin.customize.fineAds.FineAdsMgr;
import com.alvelix.plugin.system.EventSystem;
import com.alvelix.plugin.userData.UserData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeUtils {

    /**
     * Preference keys. The network, local and offline values are stored in seconds, the system up
     * time in elapsedRealtime milliseconds.
     */
    private final String T_SYSTEM_UP_TIME = "T_SYSTEM_UP_TIME";
    private final String T_LOCAL_TIME = "T_LOCAL_TIME";
    private final String T_NETWORK_TIME = "T_NETWORK_TIME";
    private final String T_OFFLINE_TIME = "T_OFFLINE_TIME";

    private static TimeUtils instance;
    public static TimeUtils getInstance(){
        if(instance == null){
            instance = new TimeUtils();
        }
        return instance;
    }

    /**
     * Zeroes only the network and local times. The saved offline time and up time are kept, and
     * the next getNetworkTime call starts a new fetch.
     */
    public void OnCreate(){
        LogUtils.getInstance().Log_Time("网络时间初始化");
        UserData.getInstance().updateUserData().putLong(T_NETWORK_TIME,0).apply();
        UserData.getInstance().updateUserData().putLong(T_LOCAL_TIME,0).apply();
    }

    public String getNetworkTime() {
        Utility.isDebug(PluginMgr.getInstance());
        long utcTimeNative = UserData.getInstance().getSharedPreferences().getLong(T_NETWORK_TIME, 0);
        // Zero means no time has been fetched. Every call made while the value is still zero
        // starts another request, and this call returns "" before the callback runs.
        if (utcTimeNative == 0) {
            FineAdsMgr.getInstance()
                .getUTCTime(new FineAdsMgr.OnTimeListener() {
                    @Override
                    public void OnTime(String utcTime, String localTime) {
                        // On the "#DEFAULT#" answer both times are reset to 0, so the next
                        // getNetworkTime call asks again.
                        if (utcTime.equals("#DEFAULT#")) {
                            UserData.getInstance().updateUserData().putLong(T_NETWORK_TIME, 0).apply();
                            UserData.getInstance().updateUserData().putLong(T_LOCAL_TIME, 0).apply();
                        }
                        else {
                            long utcTimeL = Long.parseLong(utcTime);
                            long localTimeL = Long.parseLong(localTime);
                            // The listener's values are milliseconds. They are stored as seconds
                            // to match the arithmetic in the else branch below.
                            utcTimeL /= 1000;
                            localTimeL /= 1000;
                            UserData.getInstance().updateUserData().putLong(T_NETWORK_TIME, utcTimeL).apply();
                            UserData.getInstance().updateUserData().putLong(T_LOCAL_TIME, localTimeL).apply();

                            // This uptime reading is the reference point that the else branch
                            // subtracts from later readings.
                            long sysTime = SystemClock.elapsedRealtime();
                            UserData.getInstance().updateUserData().putLong(T_SYSTEM_UP_TIME, sysTime).apply();

                            // The offline duration is the fetched UTC time minus the saved offline
                            // time. With a saved 1000 and a fetched 1600 it is 600. It is -1 when
                            // no offline time was saved.
                            long offlineTime = UserData.getInstance().getSharedPreferences().getLong(T_OFFLINE_TIME, 0);
                            long offlineTotalTimeS = -1;
                            if (offlineTime > 0) {
                                offlineTotalTimeS = utcTimeL - offlineTime;
                            }
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("utcTime", utcTimeL);
                                jsonObject.put("localTime", localTimeL);
                                jsonObject.put("offlineTime", offlineTotalTimeS);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            EventSystem.getInstance().onReceiveEvent(PluginCode.EV_NETWORK_TIME, jsonObject.toString());

                            LogUtils.getInstance().Log_Time("回调 UTC时间 = " + utcTimeL + ", 本地时间 = " + localTimeL + ", 离线时间 = " + offlineTotalTimeS);
                        }
                    }
                });
            LogUtils.getInstance().Log_Time("网络时间为null");
            return "";
        }
        else{
            // If the stored time is 5000, saved at an uptime of 20,000 ms, an uptime of 27,500 ms
            // gives 7,500 ms. Integer division turns that into 7, so the result is "5007".
            long uptime = SystemClock.elapsedRealtime();
            uptime -= UserData.getInstance().getSharedPreferences().getLong(T_SYSTEM_UP_TIME, 0);
            return utcTimeNative + (uptime / 1000) + "";
        }
    }

    /**
     * When no network time is available yet, 0 is stored. The offlineTime > 0 checks then treat
     * this as no offline time.
     */
    public void setOfflineTime() {
        String offlineTime = getNetworkTime();
        long offlineTimeL = 0;
        if (offlineTime.isEmpty() == false) {
            offlineTimeL = Long.parseLong(offlineTime);
        }
        UserData.getInstance().updateUserData().putLong(T_OFFLINE_TIME,offlineTimeL).apply();
    }

    /**
     * Posts EV_OFFLINE_TIME only when an offline time is saved and the network time is already
     * known. Otherwise nothing is posted here, though getNetworkTime may start a fetch whose
     * callback reports the offline duration inside EV_NETWORK_TIME.
     */
    public void getOfflineTime() {
        long offlineTime = UserData.getInstance().getSharedPreferences().getLong(T_OFFLINE_TIME, 0);
        String utcTimeS = getNetworkTime();

        if (offlineTime > 0 && ParseUtils.isBlankString(utcTimeS) == false) {
            long offlineTimeS = Long.parseLong(utcTimeS) - offlineTime;
            LogUtils.getInstance().Log_Time("回调离线时间 = "+ offlineTimeS);
            EventSystem.getInstance().onReceiveEvent(PluginCode.EV_OFFLINE_TIME, "" +offlineTimeS);
        }
    }

    /**
     * Reads the yyyyMMddHHmmss text as device-local wall time and returns epoch milliseconds as
     * text, or "#DEFAULT#" if parsing fails.
     */
    public String getLocalTimestamp(String utcTime) {
        String timestampS = "#DEFAULT#";
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            long timestampL = format.parse(utcTime).getTime();
            timestampS = String.valueOf(timestampL);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestampS;
    }

    /**
     * Parses the local text, formats that instant as UTC wall time, then parses the UTC text as
     * local time again. The result moves by the zone offset: in a zone at UTC+8 it is the input
     * instant minus eight hours.
     */
    public String getUTCTimestamp(String localTime) {
        String timestampS = "#DEFAULT#";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            Date localTimeDate = format.parse(localTime);

            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String utcTime = utcFormat.format(localTimeDate);
            long timestampL = format.parse(utcTime).getTime();
            timestampS = String.valueOf(timestampL);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestampS;
    }

    /**
     * Takes seconds. When the calendar's week starts on Sunday, the day is shifted so Monday gives
     * 1 and Sunday gives 7, and a Wednesday becomes 3. Otherwise the raw Calendar value is
     * returned, where Sunday is 1.
     */
    public int getWeek(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timestamp * 1000));
        boolean isFirstSunday = (calendar.getFirstDayOfWeek() == Calendar.SUNDAY);
        //获得当前日期是一个星期的第几天
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        if (isFirstSunday) {
            week = week - 1;
            if (week == 0) {
                week = 7;
            }
        }
        return week;
    }

    /**
     * Takes seconds and returns the hour of the day, 0 to 23, in the device time zone.
     */
    public int getHour(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timestamp * 1000));
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Takes seconds, moves dayDelta days, then sets the clock to the given hour at :00:00.000 and
     * returns seconds. An hour of 24 means midnight of the following day, so dayDelta 0 with hour
     * 24 gives the start of tomorrow.
     */
    public long getTimeSp(long timestamp, int dayDelta, int hour) {
        Date currentTime = new Date(timestamp * 1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentTime);

        if (hour == 24) {
            dayDelta += 1;
            hour = 0;
        }
        calendar.add(Calendar.DAY_OF_MONTH, dayDelta);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime() /1000;
    }

    /**
     * Returns today's date as a yyyyMMdd int. It uses the network time when available and the
     * device clock otherwise, and may start a fetch as a side effect.
     */
    public int getCurrentDate() {
        int cur = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String networkTime = getNetworkTime();
        Date date = new Date();
        if (ParseUtils.isBlankString(networkTime) == false) {
            date = new Date(Long.parseLong(networkTime) * 1000);
        }
        cur = Integer.parseInt(sdf.format(date));
        return cur;
    }

    /**
     * startTime is a yyyyMMdd int taken as local midnight. The result counts whole days from then
     * to now, truncated, so 129,600 seconds gives 1. A future start or a parse failure gives 0.
     */
    public int getDistanceDay(int startTime) {
        double distanceDay = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Date d1 = sdf.parse(startTime + "");

            Calendar calendar1 = new GregorianCalendar();
            calendar1.setTime(d1);

            Calendar calendar2 = new GregorianCalendar();
            String networkTime = getNetworkTime();
            Date date = new Date();
            if (ParseUtils.isBlankString(networkTime) == false) {
                date = new Date(Long.parseLong(networkTime) * 1000);
            }
            calendar2.setTime(date);

            long timestamp1 = calendar2.getTimeInMillis();
            long timestamp2 = calendar1.getTimeInMillis();

            long distance = (timestamp1 - timestamp2) / 1000;
            LogUtils.getInstance().Log_Promotion(" distance == " + distance);
            int DISTANCE_ONE_DAY = 1 * 24 * 60 * 60;
            distanceDay = (int) distance / DISTANCE_ONE_DAY;
        } catch (Exception e) {
        }
        return distanceDay < 0 ? 0 : (int)distanceDay;
    }
}
