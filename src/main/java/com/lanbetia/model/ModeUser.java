/*
 * Serves both as the parsed user reply and as a row in the local account table. Gson fills every
 * field from JSON, while ORMLite reads and writes only the annotated columns. A user loaded from
 * the table therefore carries just those columns, and every other field sits at its Java default
 * or its initializer. Setters cover the editable profile items and the stored credentials;
 * server-only values such as age, avatar, counts and member flags have only getters.
 */
package com.lanbetia.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.LinkedList;

/**
 * 用户资料：服务器的用户应答（注册、登录、自己的和别人的资料），也是本地表里保存的账号
 * （id、uid、login_name、password、sid、nickname、sex 存库，其余字段只来自 JSON）。
 * 可为 null 的开关用 Boolean，缺省 false。
 */
@DatabaseTable
public class ModeUser extends ModeError {

	/**
	 * ORMLite assigns id when the row is created; until then it stays 0 unless the JSON reply
	 * carried an id.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String uid;
	@DatabaseField
	private String login_name;
	@DatabaseField
	private String password;
	/**
	 * sid is a stored column, so a saved session value is kept in the table together with the
	 * login name and password.
	 */
	@DatabaseField
	private String sid;
	@DatabaseField
	private String nickname;
	/**
	 * sex is a primitive int, so a reply or row without it reads as 0.
	 */
	@DatabaseField
	private int sex;
	/**
	 * From here on no field has DatabaseField, so these values come only from JSON and are lost
	 * when the user is stored and read back.
	 */
	private int age;
	private String avatar;
	private String big_avatar;
	private int avatar_auth;
	private String birthday;
	private String province;
	private String city;
	private String height;
	private String weight;
	private String blood_type;
	private String education;
	private String occupation;
	private String income;
	private String car;
	private String house;
	private String marriage;
	private String will_child;
	private String will_long_distance;
	private String love_type;
	private String will_premarital_sex;
	private String will_parent;
	private String charm_position;
	private String interests;
	private String personalities;
	private String monologue;
	private String qq;
	private String mobile;
	private String constellation;
	private String distance;
	/**
	 * The re_ fields are kept as strings like the other profile items; this class never parses min
	 * and max or checks them against each other.
	 */
	private String re_min_age;
	private String re_max_age;
	private String re_min_height;
	private String re_max_height;
	private String re_province;
	private String re_city;
	private String re_education;
	private String re_income;
	/**
	 * The false initializers apply only when the key is missing. An explicit null in the reply
	 * sets the field to null, and a caller that assigns the getter's result to a boolean then
	 * throws on unboxing.
	 */
	private Boolean allow_mobile_show = false;
	private Boolean mobile_auth_status = false;
	private Boolean idcard_auth_status = false;
	private Boolean monthly = false;
	/**
	 * Primitive flags read as false when the reply omits them.
	 */
	private boolean car_member;
	private boolean diamond_member;
	private boolean vip;
	private boolean can_message;
	private boolean has_ring;
	/**
	 * online_status is a number, not a flag; isOnline_status returns it exactly as sent.
	 */
	private int online_status;
	private boolean can_idcard_auth;
	private boolean crop_photo;
	private int honest;
	private int money;
	private int integrity;
	/**
	 * total_albums and total_visitors are filled separately from the albums and visitors lists, so
	 * nothing here keeps a count equal to its list's size.
	 */
	private int total_albums;
	private int total_visitors;
	/**
	 * Both lists stay null when the reply omits them.
	 */
	private LinkedList<ModeAlbumPhoto> albums;
	private LinkedList<ModeGuest> visitors;

	public int getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getLogin_name() {
		return login_name;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * setPassword, setSid and the other setters change only this object; a table row changes only
	 * when the caller saves the object through ORMLite.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getBig_avatar() {
		return big_avatar;
	}

	public int getAvatar_auth() {
		return avatar_auth;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getBlood_type() {
		return blood_type;
	}

	public void setBlood_type(String blood_type) {
		this.blood_type = blood_type;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getIncome() {
		return income;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public String getCar() {
		return car;
	}

	public void setCar(String car) {
		this.car = car;
	}

	public String getHouse() {
		return house;
	}

	public void setHouse(String house) {
		this.house = house;
	}

	public String getMarriage() {
		return marriage;
	}

	public void setMarriage(String marriage) {
		this.marriage = marriage;
	}

	public String getWill_child() {
		return will_child;
	}

	public void setWill_child(String will_child) {
		this.will_child = will_child;
	}

	public String getWill_long_distance() {
		return will_long_distance;
	}

	public void setWill_long_distance(String will_long_distance) {
		this.will_long_distance = will_long_distance;
	}

	public String getLove_type() {
		return love_type;
	}

	public void setLove_type(String love_type) {
		this.love_type = love_type;
	}

	public String getWill_premarital_sex() {
		return will_premarital_sex;
	}

	public void setWill_premarital_sex(String will_premarital_sex) {
		this.will_premarital_sex = will_premarital_sex;
	}

	public String getWill_parent() {
		return will_parent;
	}

	public void setWill_parent(String will_parent) {
		this.will_parent = will_parent;
	}

	public String getCharm_position() {
		return charm_position;
	}

	public void setCharm_position(String charm_position) {
		this.charm_position = charm_position;
	}

	public String getInterests() {
		return interests;
	}

	public void setInterests(String interests) {
		this.interests = interests;
	}

	public String getPersonalities() {
		return personalities;
	}

	public void setPersonalities(String personalities) {
		this.personalities = personalities;
	}

	public String getMonologue() {
		return monologue;
	}

	public void setMonologue(String monologue) {
		this.monologue = monologue;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getConstellation() {
		return constellation;
	}

	public String getDistance() {
		return distance;
	}

	public String getRe_min_age() {
		return re_min_age;
	}

	public void setRe_min_age(String re_min_age) {
		this.re_min_age = re_min_age;
	}

	public String getRe_max_age() {
		return re_max_age;
	}

	public void setRe_max_age(String re_max_age) {
		this.re_max_age = re_max_age;
	}

	public String getRe_min_height() {
		return re_min_height;
	}

	public void setRe_min_height(String re_min_height) {
		this.re_min_height = re_min_height;
	}

	public String getRe_max_height() {
		return re_max_height;
	}

	public void setRe_max_height(String re_max_height) {
		this.re_max_height = re_max_height;
	}

	public String getRe_province() {
		return re_province;
	}

	public void setRe_province(String re_province) {
		this.re_province = re_province;
	}

	public String getRe_city() {
		return re_city;
	}

	public void setRe_city(String re_city) {
		this.re_city = re_city;
	}

	public String getRe_education() {
		return re_education;
	}

	public void setRe_education(String re_education) {
		this.re_education = re_education;
	}

	public String getRe_income() {
		return re_income;
	}

	public void setRe_income(String re_income) {
		this.re_income = re_income;
	}

	public Boolean getAllow_mobile_show() {
		return allow_mobile_show;
	}

	public void setAllow_mobile_show(Boolean allow_mobile_show) {
		this.allow_mobile_show = allow_mobile_show;
	}

	public Boolean getMobile_auth_status() {
		return mobile_auth_status;
	}

	public void setMobile_auth_status(Boolean mobile_auth_status) {
		this.mobile_auth_status = mobile_auth_status;
	}

	/**
	 * Returns the idcard_auth_status field under this getter name, which may be null as described
	 * above.
	 */
	public Boolean getidCard_auth_status() {
		return idcard_auth_status;
	}

	public Boolean getMonthly() {
		return monthly;
	}

	public boolean getCar_member() {
		return car_member;
	}

	public boolean getDiamond_member() {
		return diamond_member;
	}

	public boolean isVip() {
		return vip;
	}

	public boolean isCan_message() {
		return can_message;
	}

	public boolean isHas_ring() {
		return has_ring;
	}

	public int isOnline_status() {
		return online_status;
	}

	public boolean isCan_idcard_auth() {
		return can_idcard_auth;
	}

	public boolean isCrop_photo() {
		return crop_photo;
	}

	public int getHonest() {
		return honest;
	}

	public int getMoney() {
		return money;
	}

	public void setIntegrity(int integrity) {
		this.integrity = integrity;
	}

	public int getTotal_albums() {
		return total_albums;
	}

	public int getTotal_visitors() {
		return total_visitors;
	}

	/**
	 * getAlbums and getVisitors hand out the stored lists themselves, so changes made through them
	 * alter this user.
	 */
	public LinkedList<ModeAlbumPhoto> getAlbums() {
		return albums;
	}

	public LinkedList<ModeGuest> getVisitors() {
		return visitors;
	}
}
