/* Stand-in for AppLovin MAX's adapter API (not served as a jar): the types a mediation adapter implements and calls. */
package com.applovin.impl.mediation;

import com.applovin.mediation.MaxReward;

public class MaxRewardImpl implements MaxReward {
    private final int amount;
    private final String label;

    private MaxRewardImpl(int amount, String label) {
        this.amount = amount;
        this.label = label;
    }

    public static MaxReward create(int amount, String label) {
        return new MaxRewardImpl(amount, label);
    }

    @Override
    public int getAmount() {
        return amount;
    }

    @Override
    public String getLabel() {
        return label;
    }
}
