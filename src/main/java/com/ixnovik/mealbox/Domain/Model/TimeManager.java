/*
 * Builds delivery time records from the device clock and formats whole hours.
 */
package com.ixnovik.mealbox.Domain.Model;

import com.ixnovik.mealbox.Domain.Connection.Models;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeManager {

    /**
     * Shifts the current local time by days, so month and year roll over; MONTH is zero-based,
     * hence the +1.
     */
    public static Models.DeliveryTimeInfo getTime(int days){
        Calendar now = GregorianCalendar.getInstance();
        now.add(Calendar.DATE, days);

        Models.DeliveryTimeInfo dti = Models.Shared().newDeliveryTimeInfo();
        dti.Day = now.get(Calendar.DAY_OF_MONTH);
        dti.Hour = now.get(Calendar.HOUR_OF_DAY);
        dti.Minute = now.get(Calendar.MINUTE);
        dti.Month = now.get(Calendar.MONTH)+1;
        dti.Year = now.get(Calendar.YEAR);

        return dti;
    }

    /**
     * No zero padding: 9 gives 9:00.
     */
    public static String getHourString(int hour){
        return hour+":00";
    }
}
