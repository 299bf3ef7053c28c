// Stand-in for the ET99 token SDK's ET299jni.IET299: the calls TokenET99 makes on a token.
package ET299jni;

public interface IET299 {

    void FindToken(byte[] pid, int[] count);

    void OpenToken(byte[] pid, int index);

    void CloseToken();

    void GetSN(byte[] sn);

    void TurnOnLED();

    void TurnOffLED();

    void Verify(int flag, byte[] pin);

    void ResetSecurityState();

    void SetupToken(int soRetry, int userRetry, int readFlag, int reserved);

    void Read(int offset, int length, byte[] buff);

    void Write(int offset, int length, byte[] buff);

    void GenRandom(byte[] buff);

    void GenPid(byte[] seed, int length, byte[] pid);

    void GenSoPIN(byte[] seed, int length, byte[] pin);

    void ResetPIN(byte[] soPin);

    void ChangeUserPIN(byte[] oldPin, byte[] newPin);
}
