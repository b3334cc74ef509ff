/*
 * Supplies pooled StringBuilders: create makes an empty one, and recycle sets a returned one to
 * length zero so its next user starts empty.
 */
package unnamed;

public class StringBuilderFactory extends ObjectFactory<StringBuilder> {

    @Override
    public void recycle(StringBuilder o) throws Exception {

        clearBuilder(o);
    }

    @Override
    public StringBuilder create() throws Exception {

        return newBuilder();
    }

    public StringBuilder newBuilder() throws Exception {

        return new StringBuilder();
    }

    public void clearBuilder(StringBuilder obj) throws Exception {

        obj.setLength(0);
    }
}
