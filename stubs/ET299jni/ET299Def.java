// Stand-in for the ET99 token SDK's ET299jni.ET299Def (its result codes); TokenET99 only hashes this class file.
package ET299jni;

public class ET299Def {

    public static final int ET_UNIT_NOT_FOUND = 0x05;
}
