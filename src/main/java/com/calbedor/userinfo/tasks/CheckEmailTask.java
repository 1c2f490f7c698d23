/*
 * Declares an empty public class; it holds no state and performs no work.
 */
package com.calbedor.userinfo.tasks;

public class CheckEmailTask {
}
