// Stand-in for the ET99 token SDK's ET299jni.CET299 with no token attached:
// FindToken counts 0 tokens, every other call fails with ET_UNIT_NOT_FOUND.
package ET299jni;

public class CET299 implements IET299 {

    public void FindToken(byte[] pid, int[] count) {
        count[0] = 0;
    }

    public void OpenToken(byte[] pid, int index) {
        throw none();
    }

    public void CloseToken() {
        throw none();
    }

    public void GetSN(byte[] sn) {
        throw none();
    }

    public void TurnOnLED() {
        throw none();
    }

    public void TurnOffLED() {
        throw none();
    }

    public void Verify(int flag, byte[] pin) {
        throw none();
    }

    public void ResetSecurityState() {
        throw none();
    }

    public void SetupToken(int soRetry, int userRetry, int readFlag, int reserved) {
        throw none();
    }

    public void Read(int offset, int length, byte[] buff) {
        throw none();
    }

    public void Write(int offset, int length, byte[] buff) {
        throw none();
    }

    public void GenRandom(byte[] buff) {
        throw none();
    }

    public void GenPid(byte[] seed, int length, byte[] pid) {
        throw none();
    }

    public void GenSoPIN(byte[] seed, int length, byte[] pin) {
        throw none();
    }

    public void ResetPIN(byte[] soPin) {
        throw none();
    }

    public void ChangeUserPIN(byte[] oldPin, byte[] newPin) {
        throw none();
    }

    private static RTException none() {
        return new RTException(ET299Def.ET_UNIT_NOT_FOUND);
    }
}
