/*
 * Base for view models that keep a UI state in a MutableStateFlow and combine it with a
 * subclass-supplied domain flow into one StateFlow of ViewModelState. Submitted actions go into a
 * shared flow that a coroutine, started during construction, hands to handleActions. Events go to
 * a public shared flow for observers.
 */
package com.belrorix.android.apis.ui.compose.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import com.belrorix.android.apis.utils.logcat.Log

abstract class BaseViewModel<UiState, DomainState, Action, Event>(
    initialUiState: UiState,
    initialDomainState: DomainState,
) : ViewModel() {

    val _state = MutableStateFlow(initialUiState)

    /**
     * Lazy, so domainState is read on first access, after the subclass is built; sharing stops 5 s
     * after the last subscriber leaves.
     */
    val state: StateFlow<ViewModelState<UiState, DomainState>> by lazy {
        combine(_state, domainState) { ui, domain ->
            Log.logDebug(javaClass.simpleName, "update state: ui: $ui, domain: $domain")
            ViewModelState(ui, domain)
        }
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(5000),
                initialValue = ViewModelState(initialUiState, initialDomainState)
            )
    }

    /**
     * With no replay or buffer, emit waits until collectors take each value, and values emitted
     * with no collector are dropped.
     */
    private val actions: MutableSharedFlow<Action> = MutableSharedFlow()
    val events: MutableSharedFlow<Event> = MutableSharedFlow()

    /**
     * actions is declared above, so it exists when this collector starts.
     */
    init {
        collectActions()
    }

    abstract val domainState: Flow<DomainState>

    val submitAction: (Action) -> Unit = { action ->
        viewModelScope.launch {
            Log.logDebug(javaClass.simpleName, "action submitted: $action")
            actions.emit(action)
        }
    }

    val submitEvent: (Event) -> Unit = { event ->
        viewModelScope.launch {
            Log.logDebug(javaClass.simpleName, "event submitted: $event")
            events.emit(event)
        }
    }

    private fun collectActions(): Job =
        viewModelScope.launch {
            actions.collect { action ->
                Log.logDebug(javaClass.simpleName, "action collected: $action")
                handleActions(action)
            }
        }

    open suspend fun handleActions(action: Action) = Unit

    fun updateState(function: UiState.() -> UiState) {
        _state.update { it.function() }
    }
}
