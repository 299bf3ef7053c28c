// Stand-in for the Decard card reader SDK's com.decard.api.DecardException (the reader or card refused a call).
package com.decard.api;

public class DecardException extends Exception {

    public DecardException(String message) {
        super(message);
    }
}
