// Stand-in for the ET99 token SDK's ET299jni.ET299API (the native entry points, absent here);
// TokenET99 only hashes this class file.
package ET299jni;

public class ET299API {
}
