/*
 * Checked exception that only passes its message on to Exception.
 */
package com.caldavia.framework2.compiler;

public class CompilerException extends Exception {

    public CompilerException(String message) {
        super(message);
    }

}
