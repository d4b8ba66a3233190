/*
 * Maps an OperationResult to ResultState: Active when it equals OperationResult.ofSuccess(), Idle
 * for anything else.
 */
package app.result

import operation.OperationResult
import state.ResultState

object ResultCodes {
    fun OperationResult.toOperationResultCode(): ResultState {
        return if (this == OperationResult.ofSuccess()) {
            ResultState.Active
        } else {
            ResultState.Idle
        }
    }
}
