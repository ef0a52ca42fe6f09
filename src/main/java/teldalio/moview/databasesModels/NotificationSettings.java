/*
 * Carries one set of notification preferences: an id, twelve int category fields (all movies, 3D
 * and ten genres), a notification type string and a tone string. It only stores values, and its
 * getters and setters copy fields in and out without checks. Whatever the int values mean, such as
 * 0 and 1 as on/off, is decided by the code that reads and writes them.
 */
package teldalio.moview.databasesModels;

public class NotificationSettings {
	private int id;
	/**
	 * The category fields are plain ints with no range enforced here, so any value a caller sets
	 * is stored and returned unchanged.
	 */
	private int all_movies;
	private int three_d;
	private int animation;
	private int action;
	private int adventure;
	private int horror;
	private int comedy;
	private int romance;
	private int fantasy;
	private int dance;
	private int family;
	private int drama;
	private String notification_type;
	private String tone;
	
	
	/**
	 * Leaves all twelve category ints and the id at 0 and both strings null until setters fill
	 * them.
	 */
	public NotificationSettings()
	{
		
	}
	/**
	 * Arguments follow field declaration order; with twelve int category parameters in a row,
	 * swapping two genres still compiles, so call sites must match this order exactly.
	 */
	public NotificationSettings(int id, int all_movies, int three_d,
			int animation, int action, int adventure, int horror, int comedy,
			int romance, int fantasy, int dance, int family, int drama,
			String notification_type, String tone) {
		super();
		this.id = id;
		this.all_movies = all_movies;
		this.three_d = three_d;
		this.animation = animation;
		this.action = action;
		this.adventure = adventure;
		this.horror = horror;
		this.comedy = comedy;
		this.romance = romance;
		this.fantasy = fantasy;
		this.dance = dance;
		this.family = family;
		this.drama = drama;
		this.notification_type = notification_type;
		this.tone = tone;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getAll_movies() {
		return all_movies;
	}
	public void setAll_movies(int all_movies) {
		this.all_movies = all_movies;
	}
	public int getThree_d() {
		return three_d;
	}
	public void setThree_d(int three_d) {
		this.three_d = three_d;
	}
	public int getAnimation() {
		return animation;
	}
	public void setAnimation(int animation) {
		this.animation = animation;
	}
	public int getAction() {
		return action;
	}
	public void setAction(int action) {
		this.action = action;
	}
	public int getAdventure() {
		return adventure;
	}
	public void setAdventure(int adventure) {
		this.adventure = adventure;
	}
	public int getHorror() {
		return horror;
	}
	public void setHorror(int horror) {
		this.horror = horror;
	}
	public int getComedy() {
		return comedy;
	}
	public void setComedy(int comedy) {
		this.comedy = comedy;
	}
	public int getRomance() {
		return romance;
	}
	public void setRomance(int romance) {
		this.romance = romance;
	}
	public int getFantasy() {
		return fantasy;
	}
	public void setFantasy(int fantasy) {
		this.fantasy = fantasy;
	}
	public int getDance() {
		return dance;
	}
	public void setDance(int dance) {
		this.dance = dance;
	}
	public int getFamily() {
		return family;
	}
	public void setFamily(int family) {
		this.family = family;
	}
	public int getDrama() {
		return drama;
	}
	public void setDrama(int drama) {
		this.drama = drama;
	}
	public String getNotification_type() {
		return notification_type;
	}
	public void setNotification_type(String notification_type) {
		this.notification_type = notification_type;
	}
	public String getTone() {
		return tone;
	}
	public void setTone(String tone) {
		this.tone = tone;
	}
	
	   
}
