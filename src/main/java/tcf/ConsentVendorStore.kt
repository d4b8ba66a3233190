package tcf

object ConsentVendorStore {

    private val excludedVendorsList = ArrayList<Int>()
    private val purposesList = ArrayList<Int>()

    /**
     * Returns the backing list, not a copy, so setExcludedVendors changes what callers already
     * hold.
     */
    internal val excludedVendors: List<Int>
        get() = excludedVendorsList

    internal val purposesFlatlyNotAllowed: List<Int>
        get() = purposesList

    // Replaces the whole excluded list with the given vendor ids.
    fun setExcludedVendors(vendorIds: List<Int>) {
        // Ids keep the given order; duplicates are kept too.
        excludedVendorsList.clear()
        excludedVendorsList.addAll(vendorIds)
    }
}
