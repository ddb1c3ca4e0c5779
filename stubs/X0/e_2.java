// Stand-in for the Google Mobile Ads SDK's earned-reward listener (minified name), not the real SDK.
package X0;

public interface e_2 {
    void a(a_2 reward);
}
