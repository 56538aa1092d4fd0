/*
 * Callbacks for a PolledRefresh's start, each response, and completion; RefreshManager implements
 * them.
 */
package net.renraren.wagnetmobile.utilities

interface PolledRefreshListener {
    fun onPolledStart(polledRefresh: PolledRefresh)
    fun onPolledResponse(polledRefresh: PolledRefresh)
    fun onRefreshComplete(polledRefresh: PolledRefresh)
}
