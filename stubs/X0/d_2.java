// Stand-in for the Google Mobile Ads SDK's rewarded ad load callback (minified name), not the real SDK.
package X0;

import D0.m_2;

public abstract class d_2 {
    public abstract void a(m_2 error);

    public abstract void b(Object ad);
}
