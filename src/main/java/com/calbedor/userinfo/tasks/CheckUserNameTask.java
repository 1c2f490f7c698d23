/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.calbedor.userinfo.tasks;

public class CheckUserNameTask {
}
