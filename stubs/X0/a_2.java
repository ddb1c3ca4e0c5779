// Stand-in for the Google Mobile Ads SDK's reward item (minified name), not the real SDK.
package X0;

public class a_2 {
    private final int amount;
    private final String type;

    public a_2(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    public int a() {
        return amount;
    }

    public String getType() {
        return type;
    }
}
