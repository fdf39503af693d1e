// Stand-in for the standalone Decoder.BASE64Encoder jar: hands on to java.util.Base64 (MIME form, 76-char lines).
package Decoder;

public class BASE64Encoder {
    public String encode(byte[] data) {
        return java.util.Base64.getMimeEncoder().encodeToString(data);
    }
}
