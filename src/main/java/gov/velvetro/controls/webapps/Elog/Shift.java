package gov.velvetro.controls.webapps.Elog;

import java.util.Calendar;

/**
 * Simple Shift class so that more complicated shifts can be made if
 * necessary, so that it can be acted upon uniformly, and it piggybacks on
 * the {@link Calendar} functionality
 */

public class Shift
{
  private Calendar date;

  /**
   * Makes a new
   * {@link Shift#Shift(Calendar)} set to the current date/time
   */
  public Shift()
  {
    this(Calendar.getInstance());
  }

  /**
   * Makes a new {@link Shift} for the given {@link java.util.Calendar},
   * setting its first day of the week to Monday
   * 
   * @param calendar
   *    The {@link java.util.Calendar} to use as the shift's date
   */
  public Shift(Calendar calendar)
  {
    // This changes the caller's Calendar, which is kept by reference rather than copied, so later
    // changes to that Calendar move this shift.
    calendar.setFirstDayOfWeek(Calendar.MONDAY);
    setDate(calendar);
  }

  /***
   * @return The date as a {@link java.util.Calendar}
   */
  public Calendar getDate()
  {
    return date;
  }

  /**
   * Returns the end of the shift containing this {@link Shift}'s date, on the
   * full hour.  Weekdays use 8-hour shifts ending at 8AM, 4PM and midnight;
   * weekends use 12-hour shifts ending at 8AM and 8PM, with the shift after
   * 8PM ending at 8AM the next day.
   * 
   * @return The end of this shift
   */
  public Calendar getEndDate()
  {
    // Works on a copy so the stored date is never changed. Minutes and smaller fields are then
    // cleared so the result falls on the hour.
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(date.getTimeInMillis());

    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);

    // Calendar numbers SUNDAY as 1 through SATURDAY as 7, so this range is Tuesday to Friday.
    // Monday has its own branch because getStartDate puts its early hours in Sunday night's shift;
    // its end hours match the other weekdays.
    if ((date.get(Calendar.DAY_OF_WEEK) > Calendar.MONDAY) && (date.get(Calendar.DAY_OF_WEEK) <= Calendar.FRIDAY))
    {
      if ((date.get(Calendar.HOUR_OF_DAY) >= 0) && (date.get(Calendar.HOUR_OF_DAY) < 8))
        cal.set(Calendar.HOUR_OF_DAY, 8);
      else if ((date.get(Calendar.HOUR_OF_DAY) >= 8) && (date.get(Calendar.HOUR_OF_DAY) < 16))
        cal.set(Calendar.HOUR_OF_DAY, 16);
      else
      {
        // The late weekday shift ends at midnight: Friday 17:30 ends Saturday 00:00, and Saturday
        // 00:00 to 08:00 is then its own 8-hour shift.
        cal.add(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
      }
    }
    else if (date.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
    {
      if ((date.get(Calendar.HOUR_OF_DAY) >= 0) && (date.get(Calendar.HOUR_OF_DAY) < 8))
        cal.set(Calendar.HOUR_OF_DAY, 8);
      else if ((date.get(Calendar.HOUR_OF_DAY) >= 8) && (date.get(Calendar.HOUR_OF_DAY) < 20))
        cal.set(Calendar.HOUR_OF_DAY, 20);
      else
      {
        // Saturday 21:00 ends Sunday 08:00. Sunday after 20:00 likewise ends Monday 08:00.
        cal.add(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 8);
      }
    }
    else if (date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
    {
      if ((date.get(Calendar.HOUR_OF_DAY) >= 0) && (date.get(Calendar.HOUR_OF_DAY) < 8))
        cal.set(Calendar.HOUR_OF_DAY, 8);
      else if ((date.get(Calendar.HOUR_OF_DAY) >= 8) && (date.get(Calendar.HOUR_OF_DAY) < 20))
        cal.set(Calendar.HOUR_OF_DAY, 20);
      else
      {
        cal.add(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 8);
      }
    }
    else if (date.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)
    {
      if ((date.get(Calendar.HOUR_OF_DAY) >= 0) && (date.get(Calendar.HOUR_OF_DAY) < 8))
        cal.set(Calendar.HOUR_OF_DAY, 8);
      else if ((date.get(Calendar.HOUR_OF_DAY) >= 8) && (date.get(Calendar.HOUR_OF_DAY) < 16))
        cal.set(Calendar.HOUR_OF_DAY, 16);
      else
      {
        cal.add(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
      }
    }

    return cal;
  }

  /**
   * Returns the start of the shift containing this {@link Shift}'s date, on
   * the full hour.  Weekday shifts start at midnight, 8AM and 4PM; weekend
   * shifts start at 8AM and 8PM.  Early hours on Sunday and Monday belong to
   * the shift that started at 8PM the day before.
   * 
   * @return The start of this shift
   * @see #getEndDate()
   */
  public Calendar getStartDate()
  {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(date.getTimeInMillis());

    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);

    if ((date.get(Calendar.DAY_OF_WEEK) > Calendar.MONDAY) && (date.get(Calendar.DAY_OF_WEEK) <= Calendar.FRIDAY))
    {
      if ((date.get(Calendar.HOUR_OF_DAY) >= 0) && (date.get(Calendar.HOUR_OF_DAY) < 8))
        cal.set(Calendar.HOUR_OF_DAY, 0);
      else if ((date.get(Calendar.HOUR_OF_DAY) >= 8) && (date.get(Calendar.HOUR_OF_DAY) < 16))
        cal.set(Calendar.HOUR_OF_DAY, 8);
      else
        cal.set(Calendar.HOUR_OF_DAY, 16);
    }
    else if (date.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
    {
      if ((date.get(Calendar.HOUR_OF_DAY) >= 0) && (date.get(Calendar.HOUR_OF_DAY) < 8))
        cal.set(Calendar.HOUR_OF_DAY, 0);
      else if ((date.get(Calendar.HOUR_OF_DAY) >= 8) && (date.get(Calendar.HOUR_OF_DAY) < 20))
        cal.set(Calendar.HOUR_OF_DAY, 8);
      else
        cal.set(Calendar.HOUR_OF_DAY, 20);
    }
    else if (date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
    {
      if ((date.get(Calendar.HOUR_OF_DAY) >= 0) && (date.get(Calendar.HOUR_OF_DAY) < 8))
      {
        // Sunday 03:00 starts Saturday 20:00, matching the end date given for the Saturday night
        // shift.
        cal.add(Calendar.DATE, -1);
        cal.set(Calendar.HOUR_OF_DAY, 20);
      }
      else if ((date.get(Calendar.HOUR_OF_DAY) >= 8) && (date.get(Calendar.HOUR_OF_DAY) < 20))
        cal.set(Calendar.HOUR_OF_DAY, 8);
      else
        cal.set(Calendar.HOUR_OF_DAY, 20);
    }
    else if (date.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)
    {
      if ((date.get(Calendar.HOUR_OF_DAY) >= 0) && (date.get(Calendar.HOUR_OF_DAY) < 8))
      {
        // Monday 03:00 starts Sunday 20:00, so Sunday 8PM to Monday 8AM is one 12-hour shift.
        cal.add(Calendar.DATE, -1);
        cal.set(Calendar.HOUR_OF_DAY, 20);
      }
      else if ((date.get(Calendar.HOUR_OF_DAY) >= 8) && (date.get(Calendar.HOUR_OF_DAY) < 16))
        cal.set(Calendar.HOUR_OF_DAY, 8);
      else
        cal.set(Calendar.HOUR_OF_DAY, 16);
    }

    return cal;
  }

  /**
   * Moves this Shift's {@link Calendar} date forward into the following
   * shift: 8 hours on weekdays, and on weekends depending on the time of day.
   * 
   * @return The next Shift in order
   */
  public Shift next()
  {
    // The result lands inside the following shift, not at its start, and keeps the minutes:
    // Saturday 10:15 gives Saturday 21:15.
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(date.getTimeInMillis());

    // Unlike the other methods, this range includes Monday, so Monday 03:00 gives Monday 11:00,
    // inside the 8AM shift.
    if ((date.get(Calendar.DAY_OF_WEEK) >= Calendar.MONDAY) && (date.get(Calendar.DAY_OF_WEEK) <= Calendar.FRIDAY))
    {
      cal.add(Calendar.HOUR_OF_DAY, 8);
    }
    else if (date.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
    {
      if ((date.get(Calendar.HOUR_OF_DAY) >= 0) && (date.get(Calendar.HOUR_OF_DAY) < 8))
      {
        cal.add(Calendar.HOUR_OF_DAY, 8);
      }
      else if ((date.get(Calendar.HOUR_OF_DAY) >= 8) && (date.get(Calendar.HOUR_OF_DAY) < 20))
      {
        cal.set(Calendar.HOUR_OF_DAY, 21);
      }
      else
      {
        // Saturday 20:00 to 23:59 plus 12 hours falls in Sunday's 8AM shift. The same step on
        // Sunday falls in Monday's 8AM shift.
        cal.add(Calendar.HOUR_OF_DAY, 12);
      }
    }
    else if (date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
    {
      if ((date.get(Calendar.HOUR_OF_DAY) >= 0) && (date.get(Calendar.HOUR_OF_DAY) < 8))
      {
        cal.add(Calendar.HOUR_OF_DAY, 8);
      }
      else if ((date.get(Calendar.HOUR_OF_DAY) >= 8) && (date.get(Calendar.HOUR_OF_DAY) < 20))
      {
        cal.set(Calendar.HOUR_OF_DAY, 21);
      }
      else
      {
        cal.add(Calendar.HOUR_OF_DAY, 12);
      }
    }

    return new Shift(cal);
  }

  /**
   * Moves this Shift's {@link Calendar} date back into the preceding shift:
   * 8 hours on Tuesday to Friday, and on weekends and Mondays depending on
   * the time of day.
   * 
   * @return The previous Shift in order
   */
  public Shift previous()
  {
    // Also lands inside the preceding shift with the minutes kept. Hours 7 and 19 sit one hour
    // before the 8AM and 8PM boundaries.
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(date.getTimeInMillis());

    if ((date.get(Calendar.DAY_OF_WEEK) > Calendar.MONDAY) && (date.get(Calendar.DAY_OF_WEEK) <= Calendar.FRIDAY))
    {
      // Tuesday 03:00 gives Monday 19:00, inside Monday's 4PM shift.
      cal.add(Calendar.HOUR_OF_DAY, -8);
    }
    else if (date.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
    {
      if ((date.get(Calendar.HOUR_OF_DAY) >= 0) && (date.get(Calendar.HOUR_OF_DAY) < 8))
      {
        cal.add(Calendar.HOUR_OF_DAY, -8);
      }
      else if ((date.get(Calendar.HOUR_OF_DAY) >= 8) && (date.get(Calendar.HOUR_OF_DAY) < 20))
      {
        cal.set(Calendar.HOUR_OF_DAY, 7);
      }
      else
      {
        cal.add(Calendar.HOUR_OF_DAY, -8);
      }
    }
    else if (date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
    {
      if ((date.get(Calendar.HOUR_OF_DAY) >= 0) && (date.get(Calendar.HOUR_OF_DAY) < 8))
      {
        // Sunday 03:00 belongs to Saturday's 8PM shift, so the shift before it is reached at
        // Saturday 19:00.
        cal.add(Calendar.DATE, -1);
        cal.set(Calendar.HOUR_OF_DAY, 19);
      }
      else if ((date.get(Calendar.HOUR_OF_DAY) >= 8) && (date.get(Calendar.HOUR_OF_DAY) < 20))
      {
        cal.set(Calendar.HOUR_OF_DAY, 7);
      }
      else
      {
        cal.set(Calendar.HOUR_OF_DAY, 19);
      }
    }
    else if (date.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)
    {
      if ((date.get(Calendar.HOUR_OF_DAY) >= 0) && (date.get(Calendar.HOUR_OF_DAY) < 8))
      {
        cal.add(Calendar.DATE, -1);
        cal.set(Calendar.HOUR_OF_DAY, 19);
      }
      else if ((date.get(Calendar.HOUR_OF_DAY) >= 8) && (date.get(Calendar.HOUR_OF_DAY) < 16))
      {
        // Monday 07:xx still belongs to the shift that started Sunday 20:00.
        cal.set(Calendar.HOUR_OF_DAY, 7);
      }
      else
      {
        cal.add(Calendar.HOUR_OF_DAY, -8);
      }
    }

    return new Shift(cal);
  }

  /**
   * Setter for {@link #date}
   * 
   * @param calendar
   *    Passed along to {@link #date}
   */
  public void setDate(Calendar calendar)
  {
    date = calendar;
  }

  @Override
  public boolean equals(Object obj)
  {
    // Two shifts are equal when their dates fall in the same window, for example Tuesday 09:00 and
    // 15:59. Calendar.equals also compares the zone and week settings of the computed copies.
    if (obj != null && obj instanceof Shift)
    {
      Shift shift = (Shift) obj;

      return getEndDate().equals(shift.getEndDate()) && getStartDate().equals(shift.getStartDate());
    }
    return false;
  }
}
