package com.pribevo.app.aikf;

import com.pribevo.app.aikf.activity.HomeActivity;
import com.pribevo.app.aikf.im.AikfIMImp;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

    @Test
    public void loginOpensHomeOnline() throws Exception {
        HomeActivity home = login("zhangwei", "zw12345");
        assertTrue(AikfIMImp.getInstance().isConnected());
    }
}
