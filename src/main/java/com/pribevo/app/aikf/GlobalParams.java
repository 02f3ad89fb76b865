/*
 * Process-wide static slots for the credentials and login result, null until assigned.
 */
package com.pribevo.app.aikf;

import com.pribevo.app.aikf.aikf.model.LoginResult;

public class GlobalParams {

    public static String username;
    public static String password;

    public static LoginResult loginResult;

}
