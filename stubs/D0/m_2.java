// Stand-in for the Google Mobile Ads SDK's load error (minified name), not the real SDK.
package D0;

public class m_2 extends b_2 {
    public m_2(int code, String message) {
        super(code, message);
    }
}
