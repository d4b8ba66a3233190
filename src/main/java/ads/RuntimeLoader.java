/*
 * Declares initialization, a boolean runtime load and an eligibility refresh.
 */
package ads;

public interface RuntimeLoader {
    void initialize();

    boolean loadRuntime();

    void updateEligibility();
}
