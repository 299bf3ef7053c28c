package com.caldavia.framework2.crypto;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TokenET99Test {

    // the stand-in SDK is not the genuine one, so the integrity check refuses it and nothing reaches it
    @Test
    void integrityCheckRefusesTheStandInSdk() {
        // Verification starts false and setVerify leaves it false here. Every token call below
        // must then return its failure value (0, false or null) instead of reaching the device.
        assertFalse(TokenET99.getVerify());
        TokenET99.setVerify();
        assertFalse(TokenET99.getVerify());

        TokenET99 token = new TokenET99("pid-1234", "user-pin", false);
        assertEquals(0, token.tokenCount());
        assertFalse(token.tokenOpen(0));
        assertNull(token.tokenSN());
        assertFalse(token.tokenLED(true));
        assertFalse(token.tokenVerify());
        assertFalse(token.tokenSetup(3, 3, false));
        assertNull(token.tokenRead(0, 100));
        assertFalse(token.tokenWrite(0, new byte[100]));
        assertNull(token.tokenGenRandom());
        assertNull(token.tokenGenPid("seed"));
        assertNull(token.tokenGenAdminPin("seed"));
        assertFalse(token.tokenResetUserPin("admin"));
        assertFalse(token.tokenChangeUserPin("old", "new"));
        assertFalse(token.tokenReset());
        assertFalse(token.tokenClose());
    }
}
