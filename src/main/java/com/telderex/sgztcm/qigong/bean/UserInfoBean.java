/*
 * Plain user data holder with no parser; callers assign each field directly. login_type starts at
 * 0, which matches neither LOGIN_TYPE constant until a caller sets it.
 */
package com.telderex.sgztcm.qigong.bean;

import java.io.Serializable;

public class UserInfoBean implements Serializable
{
    private static final long serialVersionUID = 1L;


    public static final int LOGIN_TYPE_USERNAME=1;
    public static final int LOGIN_TYPE_MOBILE=2;

    public int login_type;

    public String verification_code;//验证码

    public long id;
    public String user_name;
    public String real_name;
    public String thumb;//头像
    public String gender_id;
    public String gender_name;
    public String password;
    public String mobile;
    public String email;
    public String qq;
    public String birthday;//生日
}
