/*
 * Holds the logged-in user's profile as a row of the login_user table. It is built either empty,
 * for the table layer, or from a JSON object.
 */
package com.belroria.lutu.entity;

import com.belroria.lutu.annotation.Column;
import com.belroria.lutu.annotation.Table;

import org.json.JSONObject;

/**
 * @Title 用户信息，用户的登陆信息用
 */
@Table(value = "login_user")
public class UserInfoEntity extends BaseEntity {

	@Column
	public String userid;

	@Column
	public String username; // 用户名

	@Column
	public String mobile;// 手机号

	@Column
	public String mail; // 邮箱

	@Column
	public String nick; // 昵称

	@Column
	public int sex;

	@Column
	public String head; // 头像

	@Column
	public int status;

	public UserInfoEntity(){}
	/**
	 * Missing string keys become empty strings and missing ints become 0. status is forced to 0,
	 * which User.setUserInfoEntity treats as logged in, and the inherited createDate is stamped
	 * with the current time.
	 */
	public UserInfoEntity(JSONObject json) {
		this.userid = json.optString("userid");
		this.username = json.optString("username");
		this.mobile = json.optString("mobile");
		this.mail = json.optString("mail");
		this.nick = json.optString("nick");
		this.sex = json.optInt("sex");
		this.head = json.optString("head");
		this.status = 0;
		this.createDate = System.currentTimeMillis();

	}

	@Override
	public String toString() {
		return "UserInfoEntity{" +
				"userid='" + userid + '\'' +
				", username='" + username + '\'' +
				", mobile='" + mobile + '\'' +
				", mail='" + mail + '\'' +
				", nick='" + nick + '\'' +
				", sex=" + sex +
				", head='" + head + '\'' +
				", status=" + status +
				'}';
	}
}
