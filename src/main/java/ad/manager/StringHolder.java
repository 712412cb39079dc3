/*
 * Mutable string box used as an out-parameter; pickAdPart writes its rejection codes into text.
 */
package ad.manager;

public final class StringHolder {
    public String text;

    public StringHolder(String outResult) {
        this.text = outResult;
    }

    @Override
    public final String toString() {
        return text;
    }
}
