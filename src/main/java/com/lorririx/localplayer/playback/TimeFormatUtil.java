package com.lorririx.localplayer.playback;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zhaopian.film.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeFormatUtil {
	/**
	 * 显示播放时间(今天19:34，昨天19:34，前天18:34，2012-06-21)
	 * @param c
	 * @param utcTime 1970到某个时间的毫秒数
	 * @param dateFormat 时间格式，默认：yyyy-MM-dd。如果播放时间不在前天到后天之间，那么显示日期的时候采用dateFormat的格式
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatRelativeTime(Context c, long utcTime, String dateFormat){
		long currentUtc = System.currentTimeMillis();
		String strRelative;
		String time = formatTime(utcTime, "HH:mm");
		// 1 is today, -1 and -2 are the two previous days, and 2 and 3 are later days. -3 and 4
		// (further out) and 0 (parse failure) fall through to the date format.
		switch (getDayOffset(new Date(utcTime), new Date(currentUtc))) {
		case -2:
			strRelative = c.getString(R.string.day_before_yesterday) + time;
			break;
		case -1:
			strRelative = c.getString(R.string.day_yesterday) + time;
			break;
		case 1:
			strRelative = c.getString(R.string.day_today) + time;
			break;
		case 2:
			strRelative = c.getString(R.string.day_tomorrow) + time;
			break;
		case 3:
			strRelative = c.getString(R.string.day_after_tommorrow) + time;
			break;
		default:
			if (dateFormat == null) {
				dateFormat = "yyyy-MM-dd";
			}
			strRelative = formatTime(utcTime, dateFormat);
			break;
		}
		return strRelative;
	}
	
	/**
	 * 格式化时间戳
	 * @param utcTime 1970到某个时间的毫秒数
	 * @param dateFormat 时间格式，默认：yyyy-MM-dd HH:mm
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatTime(long utcTime, String dateFormat){
		Date date = new Date(utcTime);
		if (null == dateFormat){
			dateFormat = "yyyy-MM-dd HH:mm";
		}
        // A new formatter on every call, using the default locale and time zone. SimpleDateFormat
        // instances are not thread-safe to share.
        SimpleDateFormat  sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(date);
	}
	
    /**
     * 获取date和now所在日期相差第几天
     * @param date 一个日期
     * @param now 相对日期，如果为null，则表示就是当前日期
     * @return 返回相差天数的标识，解析失败返回0
     */
	@SuppressLint("SimpleDateFormat")
	public static int getDayOffset(Date date, Date now){
		if (null == now){
			now = new Date(System.currentTimeMillis());
		}
    	
    	int  day = 0;
    	try {
			// Formatting and re-parsing as "yyyy-MM-dd" truncates now to local midnight, so
			// offsets count calendar days, not 24-hour spans from now.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String nowFormat = sdf.format(now);
			now = sdf.parse(nowFormat);
			long timeDifference = date.getTime() - now.getTime();
			// Example: yesterday 23:00 is 1h before midnight, giving -1. Two days ago at 10:00 is
			// 38h before, giving -2. A day's own 00:00 (exactly 24h or 48h before) still belongs to it.
			if (timeDifference < 0) {
				timeDifference = -timeDifference;
				if (timeDifference <= 24 * 60 * 60 * 1000) {
					day = -1; // 昨天
				} else if (timeDifference > 24 * 60 * 60 * 1000
						&& timeDifference <= 2 * 24 * 60 * 60 * 1000) {
					day = -2; // 前天
				}else {
					day = -3; // 更早
				}
			} else {
				// Example: today 19:34 is 19h after midnight, giving 1. Tomorrow 08:00 is 32h
				// after, giving 2.
				if (timeDifference < 24 * 60 * 60 * 1000) {
					day = 1; // 今天
				} else if (timeDifference >= 1 * 24 * 60 * 60 * 1000
						&& timeDifference < 2 * 24 * 60 * 60 * 1000) {
					day = 2; // 明天
				} else if (timeDifference >= 2 * 24 * 60 * 60 * 1000
						&& timeDifference < 3 * 24 * 60 * 60 * 1000) {
					day = 3; // 后天
				} else {
					day = 4; // 更晚
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
        return  day;  
    }
}
