// Stand-in for the Google Mobile Ads SDK's interstitial load callback (minified name), not the real SDK.
package Q0;

import D0.m_2;

public abstract class b_2 {
    public abstract void a(m_2 error);

    public abstract void b(Object ad);
}
