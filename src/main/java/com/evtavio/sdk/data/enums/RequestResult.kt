/*
 * Request outcomes, including timeout, invalid body and JSON decode failures.
 */
package com.evtavio.sdk.data.enums

enum class RequestResult {
    Success,
    NotAvailable,
    FrequencyReached,
    IncorrectApiKey,
    Failed,
    Unknown,
    Timeout,
    InvalidBody,
    JsonDecodeFailed,
    NotFound
}
