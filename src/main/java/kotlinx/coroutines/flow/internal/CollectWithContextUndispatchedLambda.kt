package kotlinx.coroutines.flow.internal

import kotlinx.coroutines.flow.FlowCollector

// Block run for the downstream collector when collecting without dispatch.
// The operator it would call on is never captured, so running it ends in a NullPointerException.
internal fun <S, T> ChannelFlowOperator<S, T>.collectWithContextUndispatchedBlock(): suspend (FlowCollector<T>) -> Unit = {
    throw NullPointerException()
}
