/*
 * Holds one alarm record as plain mutable fields (an int id, movie title, hall, status string and
 * a long time value). It has a getter and setter for each field and does no validation, so any
 * format for status or time is set by the callers.
 */
package teldalio.moview.databasesModels;

public class Alarm
{
	private int alarm_id;
	private String movie_title;
	private String alarm_hall;
	private String alarm_status;
	private long alarm_time;
	
	/**
	 * Leaves every field at its Java default (0, null, 0L) so callers can fill it through the
	 * setters.
	 */
	public Alarm()
	{
		
	}
	public Alarm(int alarm_id, String movie_title, String alarm_hall, String alarm_status, long alarm_time)
	{
		this.alarm_id = alarm_id;
		this.movie_title = movie_title;
		this.alarm_hall = alarm_hall;
		this.alarm_status = alarm_status;
		this.alarm_time = alarm_time;
	}
	public int getAlarm_id()
	{
		return alarm_id;
	}
	public void setAlarm_id(int alarm_id)
	{
		this.alarm_id = alarm_id;
	}
	public String getMovie_title()
	{
		return movie_title;
	}
	public void setMovie_title(String movie_title)
	{
		this.movie_title = movie_title;
	}
	public String getAlarm_hall()
	{
		return alarm_hall;
	}
	public void setAlarm_hall(String alarm_hall)
	{
		this.alarm_hall = alarm_hall;
	}
	public String getAlarm_status()
	{
		return alarm_status;
	}
	public void setAlarm_status(String alarm_status)
	{
		this.alarm_status = alarm_status;
	}
	public long getAlarm_time()
	{
		return alarm_time;
	}
	public void setAlarm_time(long alarm_time)
	{
		this.alarm_time = alarm_time;
	}
	
}
