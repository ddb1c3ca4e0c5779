// Stand-in for the Google Mobile Ads SDK's full-screen content callback (minified name), not the real SDK.
package D0;

public abstract class l_2 {
    /** The ad was dismissed. */
    public void b() {
    }

    /** The ad failed to show. */
    public void c(b_2 error) {
    }

    /** The ad showed full screen. */
    public void e() {
    }
}
