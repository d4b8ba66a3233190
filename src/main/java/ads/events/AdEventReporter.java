/*
 * Gives one shared entry point for reporting ad events, written as Kotlin suspend functions in
 * Java form. Every method except getGeosObject hands its event to SecondaryEventBus, while
 * getGeosObject hands an availability result to PrimaryEventBus. Each method passes the caller's
 * continuation straight through. It then maps the bus result to either the suspension marker or
 * Unit, so the caller either waits to be resumed through that continuation or continues at once
 * with no value.
 */
package ads.events;

import ads.model.AdAvailabilityResult;
import ads.model.AdEvent;

import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AdEventReporter {

    /**
     * Single shared instance; the class holds no other fields, so every caller reaches the same
     * buses through it.
     */
    public static final AdEventReporter INSTANCE = new AdEventReporter();

    @Nullable
    public final Object adPlaybackCompleted(@Nullable AdEvent adEvent,
                                            @NotNull final Continuation<? super Unit> continuation) {
        // The continuation is passed on unchanged, so if the bus suspends, it resumes the original
        // caller directly rather than this method.
        Object invokeEvent = SecondaryEventBus.INSTANCE.invokeEvent(adEvent, continuation);
        // Returning the marker itself tells the calling state machine to wait; any other result is
        // discarded and replaced with Unit because the method completes with no value.
        return invokeEvent == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? invokeEvent
                : Unit.INSTANCE;

    }

    /**
     * Same path as adPlaybackCompleted; a null event is passed on to the bus with no check here.
     */
    @Nullable
    public final Object adPlaybackFailed(@Nullable AdEvent adEvent,
                                         @NotNull final Continuation<? super Unit> continuation) {
        Object invokeEvent = SecondaryEventBus.INSTANCE.invokeEvent(adEvent, continuation);
        return invokeEvent == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? invokeEvent
                : Unit.INSTANCE;

    }

    @Nullable
    public final Object adPlaybackPaused(@Nullable AdEvent adEvent,
                                         @NotNull final Continuation<? super Unit> continuation) {
        Object invokeEvent = SecondaryEventBus.INSTANCE.invokeEvent(adEvent, continuation);
        return invokeEvent == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? invokeEvent
                : Unit.INSTANCE;

    }

    /**
     * Routed exactly like the pause method, so the bus alone tells pause and resume apart by the
     * event it receives.
     */
    @Nullable
    public final Object adPlaybackResumed(@Nullable AdEvent adEvent,
                                          @NotNull final Continuation<? super Unit> continuation) {
        Object invokeEvent = SecondaryEventBus.INSTANCE.invokeEvent(adEvent, continuation);
        return invokeEvent == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? invokeEvent
                : Unit.INSTANCE;

    }

    @Nullable
    public final Object adPlaybackSkipped(@Nullable AdEvent adEvent,
                                          @NotNull final Continuation<? super Unit> continuation) {
        Object invokeEvent = SecondaryEventBus.INSTANCE.invokeEvent(adEvent, continuation);
        return invokeEvent == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? invokeEvent
                : Unit.INSTANCE;

    }

    @Nullable
    public final Object adPlaybackStarted(@Nullable AdEvent adEvent,
                                          @NotNull final Continuation<? super Unit> continuation) {
        Object invokeEvent = SecondaryEventBus.INSTANCE.invokeEvent(adEvent, continuation);
        return invokeEvent == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? invokeEvent
                : Unit.INSTANCE;

    }

    /**
     * Uses the same bus and return mapping as the playback methods.
     */
    @Nullable
    public final Object adRequestStarted(@Nullable AdEvent adEvent,
                                         @NotNull final Continuation<? super Unit> continuation) {
        Object invokeEvent = SecondaryEventBus.INSTANCE.invokeEvent(adEvent, continuation);
        return invokeEvent == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? invokeEvent
                : Unit.INSTANCE;

    }

    /**
     * Declares its event non-null, unlike most of the event methods, but routes it the same way.
     */
    @Nullable
    public final Object failed(@NotNull AdEvent adEvent,
                               @NotNull final Continuation<? super Unit> continuation) {
        Object invokeEvent = SecondaryEventBus.INSTANCE.invokeEvent(adEvent, continuation);
        return invokeEvent == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? invokeEvent
                : Unit.INSTANCE;

    }

    @Nullable
    public final Object finished(@Nullable AdEvent adEvent,
                            @NotNull final Continuation<? super Unit> continuation) {
        Object invokeEvent = SecondaryEventBus.INSTANCE.invokeEvent(adEvent, continuation);
        return invokeEvent == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? invokeEvent
                : Unit.INSTANCE;

    }

    /**
     * Also requires a non-null event, yet uses the same bus and suspension handling as the others.
     */
    @Nullable
    public final Object frequencyCapReached(@NotNull AdEvent adEvent,
                                                        @NotNull final Continuation<? super Unit> continuation) {
        Object invokeEvent = SecondaryEventBus.INSTANCE.invokeEvent(adEvent, continuation);
        return invokeEvent == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? invokeEvent
                : Unit.INSTANCE;

    }

    /**
     * The only method that takes an availability result instead of an event and posts it to
     * PrimaryEventBus; the suspension handling is unchanged.
     */
    @Nullable
    public final Object getGeosObject(@NotNull AdAvailabilityResult adAvailabilityResult,
                                      @NotNull final Continuation<? super Unit> continuation) {
        Object invokeEvent = PrimaryEventBus.INSTANCE.invokeEvent(adAvailabilityResult, continuation);
        return invokeEvent == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? invokeEvent
                : Unit.INSTANCE;

    }

    /**
     * Same forwarding as the other event methods; a null event reaches the bus as is.
     */
    @Nullable
    public final Object noAdAvailable(@Nullable AdEvent adEvent,
                                         @NotNull final Continuation<? super Unit> continuation) {
        Object invokeEvent = SecondaryEventBus.INSTANCE.invokeEvent(adEvent, continuation);
        return invokeEvent == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? invokeEvent
                : Unit.INSTANCE;

    }
}
