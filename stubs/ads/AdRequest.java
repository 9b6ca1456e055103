// Stand-in for an ad network's request (ad services are not rebuilt here): it carries nothing.
package ads;

public class AdRequest {
    public final Object internalRequest = new Object();

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
