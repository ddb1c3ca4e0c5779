// Stand-in for the Google Mobile Ads SDK's ad error (minified name), not the real SDK.
package D0;

public class b_2 {
    private final int code;
    private final String message;

    public b_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String c() {
        return message;
    }
}
