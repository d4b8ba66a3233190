/*
 * Wraps the TCF service's two loads in Result values. Each method asks the service to load, then
 * reads the field that load filled in. Any exception, including the null assertion failing when
 * the field is still empty, becomes a failure wrapping a UsercentricsException with the cause
 * attached.
 */
package app.tcf

import app.errors.UsercentricsException
import app.tcf.service.TcfService
import com.usercentrics.tcf.core.model.gvl.Declarations
import com.usercentrics.tcf.core.model.gvl.VendorList

internal class TcfDataRepository(private val tcfService: TcfService) : TcfRepository {

    override suspend fun getDeclarations(language: String): Result<Declarations> {
        return try {
            tcfService.loadDeclarations(language)
            // This read depends on the load above having returned first; a null field throws here
            // and the catch below handles it.
            Result.success(tcfService.declarations!!)
        } catch (e: Exception) {
            Result.failure(
                UsercentricsException(
                    "Something went wrong while fetching the TCF data.",
                    e
                )
            )
        }
    }

    override suspend fun getVendorList(): Result<VendorList> {
        return try {
            tcfService.loadVendorList()
            Result.success(tcfService.vendorList!!)
        } catch (e: Exception) {
            Result.failure(
                UsercentricsException(
                    "Something went wrong while fetching the TCF data.",
                    e
                )
            )
        }
    }
}
