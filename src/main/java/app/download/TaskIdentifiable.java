/*
 * Declares a type keyed by a string identifier, plus a holder for one text value.
 */
package app.download;

public interface TaskIdentifiable {

    String getIdentifier();

    class Holder {

        public String text;
    }
}
