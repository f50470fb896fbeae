package com.gz.lian.network.response;

import com.gz.lian.mode.User;

/**
 * Login/register result: the user, captcha == 1 asks for the image captcha, is_new == 1 marks a
 * first sms login.
 */
public class LoginResp {
	public User user;
	public int captcha;
	public int is_new;

	public User getUser() {
		return user;
	}
}
