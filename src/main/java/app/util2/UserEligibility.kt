package app.util2

import admon.mediation.AdmonMediation

object UserEligibility {
	
	/**
	 * Determines which cohort bucket the user belongs to based on their calendar day
	 * and the provided bucket thresholds.
	 *
	 * @param cohortBuckets list of calendar day thresholds
	 * @return index of the matching bucket (default = 0 if none match)
	 */
	fun getCohortBucketIndex(cohortBuckets: List<Int>): Int {
		val userCalendarDay = AdmonMediation.instance.applicationData.calendarDay
		
		// Scanning from the end returns the last index whose threshold the day has reached. With
		// thresholds [0, 7, 30] and day 10, the result is 1. An empty list, or a day below every
		// threshold, gives 0.
		for (i in cohortBuckets.size - 1 downTo 0) {
			if (userCalendarDay >= cohortBuckets[i]) {
				return i
			}
		}
		
		return 0 // Default bucket
	}
	
	/**
	 * Determines if the current user is eligible based on their payer status and calendar day diff.
	 *
	 * @param payerEligibleDiff A list of integers where the first element is for paying users and
	 *                          the second is for non-paying users.
	 * @return `true` if the user is eligible based on the rules, `false` otherwise.
	 */
	fun isPayerEligibleDiffEligible(payerEligibleDiff: List<Int>): Boolean {
		// Fewer than two entries, or a list rejected by isValidList, means not eligible.
		if (!AdmonAdUtils.isValidList(payerEligibleDiff) || payerEligibleDiff.size < 2) {
			return false
		}
		
		// A negative value for the user's payer type means not eligible
		val index = if (AdmonMediation.instance.applicationData.payerStatus) 0 else 1
		if (payerEligibleDiff[index] >= 0) {
			return isUserCalendarDayEligible(payerEligibleDiff[index])
		}
		
		return false
	}
	
	/**
	 * Determines if the current user is eligible to see ads based on a calendar day diff.
	 *
	 * @param minDiffDay The minimum calendar day required for the user to be eligible for ads.
	 * @return `true` if the user's calendar day is greater than or equal to `minDiffDay`, `false` otherwise.
	 */
	fun isUserCalendarDayEligible(minDiffDay: Int): Boolean {
		return AdmonMediation.instance.applicationData.calendarDay >= minDiffDay
	}
	
	/**
	 * Determines if the current user is eligible to see ads based on their payer status.
	 *
	 * @param payerFlag A list of integers where the first element is for paying users and
	 *                  the second is for non-paying users.
	 * @return `true` if the user is eligible for ads based on the rules, `false` otherwise.
	 */
	fun isUserPayerFlagEligible(payerFlag: List<Int>): Boolean {
		if (!AdmonAdUtils.isValidList(payerFlag) || payerFlag.size < 2) {
			return false
		}
		
		// Only an exact 1 makes the user eligible. Values of 0, 2 or any negative number all mean
		// not eligible.
		return if (AdmonMediation.instance.applicationData.payerStatus) {
			payerFlag[0] == 1
		} else {
			payerFlag[1] == 1
		}
	}
	
	/**
	 * Determines if the current user has completed the minimum number of puzzles required to be eligible for ads.
	 *
	 * @param minPuzzle The minimum number of puzzles that must be completed.
	 * @return `true` if the user's completed puzzle count is greater than or equal to `minPuzzle`, `false` otherwise.
	 */
	fun isUserPuzzleNumEligible(minPuzzle: Int): Boolean {
		return AdmonMediation.instance.applicationData.puzzle >= minPuzzle
	}
	
	/**
	 * Checks if the current user's assigned ad variant for a specific ad type is present in a provided list of eligible variants.
	 *
	 * @param adType the type of ad to check (1 = interstitial, 2 = banner, 3 = rewarded video)
	 * @param eligibleVariants A list of integers representing the ad variants that are eligible for this check.
	 * @return `true` if the user's variant for the specified ad type is included in the `eligibleVariants` list, `false` otherwise.
	 */
	fun isUserVariantEligible(adType: Int, eligibleVariants: List<Int>): Boolean {
		// An unknown adType maps to variant 0, so it passes only if eligibleVariants contains 0.
		val userAdVariant: Int = when (adType) {
			1 -> AdmonMediation.instance.mediation.mediationConfig.interstitialVariant
			2 -> AdmonMediation.instance.mediation.mediationConfig.bannerVariant
			3 -> AdmonMediation.instance.mediation.mediationConfig.videoVariant
			else -> 0
		}
		
		// Check if eligibleVariants list contains the user's ad variant for the provided ad type.
		return eligibleVariants.contains(userAdVariant)
	}
}
