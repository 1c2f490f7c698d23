/*
 * Gson target for the pre-registration reply: each form section names its input field, and the
 * captcha section adds image size, hash and URL.
 */
package com.calbedor.userinfo.types;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class PreRegisterInfo {

  public String regsubmit;
  public String formhash;
  public Element username;
  public Element email;
  public Password password;
  public SecCode seccode;
  /**
   * Overwritten by PreRegisterTask with the response cookies after parsing.
   */
  public List<Cookie> cookie;

  public static class Element {
    public String name;
    public String checkAbsUrl;
  }

  public static class SecCode extends Element {
    public int imgHeight;
    public int imgWidth;
    public String seccodehash;
    public String absUrl;
  }

  public static class Password {
    public String name;
    public String name1;
  }
}
