// Stand-in for the ET99 token SDK's ET299jni.RTException: a failed token call and its result code.
package ET299jni;

public class RTException extends RuntimeException {

    private final int hResult;

    public RTException(int hResult) {
        super("ET99 result " + hResult);
        this.hResult = hResult;
    }

    public int HResult() {
        return hResult;
    }
}
