/*
 * Exposes captured data for reading and lets its collections be cleaned.
 */
package app.session;

public interface CapturedDataHolder extends cleanup.CollectionCleaner {
    @Override
    void cleanCollections();
    Object getCapturedData();
}
