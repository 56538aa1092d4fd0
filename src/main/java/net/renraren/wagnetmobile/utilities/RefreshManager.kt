/*
 * Starts one polling refresh session per unit and turns each session's callbacks into local
 * broadcasts. initTimersForUnit clears and drops any earlier session for the unit, then registers
 * this manager as the new session's listener before starting it. Start notices are delayed on a
 * shared Timer, response and completion notices are sent at once, and completion removes the
 * session from the list.
 */
package net.renraren.wagnetmobile.utilities

import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import java.util.Timer
import java.util.TimerTask

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.Unit

class RefreshManager constructor(var context: Context) : PolledRefreshListener {
    var refreshSessions = ArrayList<PolledRefresh>()
    /**
     * The Timer is created as a daemon, so pending start broadcasts do not keep the process alive.
     * One background thread runs every scheduled task in turn.
     */
    private val startedBroadcastTimer = Timer(true)
    fun initTimersForUnit(unit: Unit) {
        var session: PolledRefresh? = getRefreshSession(unit)
        if (session != null) {
            // Dropping the old session first means getRefreshSession, which returns the first
            // match, finds the new one.
            removeSession(session)
        }
        session = PolledRefresh(context, unit)
        // Set before start() so any callback raised from start reaches this manager.
        session.polledRefreshListener = this
        session.start()
        refreshSessions.add(session)
    }

    fun hasPendingRefresh(unit: Unit): Boolean {
        // False when the unit has no session, for example after onRefreshComplete removed it.
        return getRefreshSession(unit)?.hasPendingRefresh() ?: false
    }

    private fun getRefreshSession(unit: Unit): PolledRefresh? {
        for (session in refreshSessions) {
            // Matches by identifier, not object identity, so a different Unit instance for the
            // same unit finds the session.
            if (unit.identifier == session.unit.identifier) {
                return session
            }
        }
        return null
    }

    private fun removeSession(session: PolledRefresh) {
        session.clear()
        // Walks backwards so removeAt does not shift entries not yet checked. Every entry with the
        // session's id goes, e.g. ids [a, b, a] leave [b].
        for (i in refreshSessions.indices.reversed()) {
            if (session.id == refreshSessions[i].id) {
                refreshSessions.removeAt(i)
            }
        }
    }

    override fun onPolledStart(polledRefresh: PolledRefresh) {
        // All starts share one Timer. The started broadcast fires after initialTimerDelay
        // milliseconds.
        startedBroadcastTimer.schedule(
            SendManagedRefreshBroadcastTask(
                context,
                polledRefresh.unit
            ), polledRefresh.initialTimerDelay.toLong()
        )
        Log.d("PolledRefresh", "Polled refresh started for " + polledRefresh.unit.alias)
    }

    override fun onPolledResponse(polledRefresh: PolledRefresh) {
        // Each response is broadcast at once, unlike the delayed started broadcast.
        val intentFilter = context.getString(R.string.kDataRefreshedBroadcast)
        val intent = Intent(intentFilter)
        intent.putExtra("receivedNewReading", polledRefresh.receivedNewReading)
        intent.putExtra("unitIdentifier", polledRefresh.unit.identifier)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        Log.d(
            "PolledRefresh",
            "Refresh request completed for " + polledRefresh.unit.alias + " and receivedNewReading is " + polledRefresh.receivedNewReading
        )
    }

    override fun onRefreshComplete(polledRefresh: PolledRefresh) {
        val intentFilter = context.getString(R.string.kManagedRefreshCompleteBroadcast)
        val intent = Intent(intentFilter)
        // An error extra is added only when errors were logged and no new reading arrived: a
        // timeout gets the localized timeout title, and otherwise the last logged exception's
        // message is used.
        if (polledRefresh.errorLog.size > 0 && !polledRefresh.receivedNewReading) {
            if (polledRefresh.hasTimeoutException()) {
                intent.putExtra("error", context.resources.getString(R.string.timeout_error_title))
            } else {
                // The cast throws ClassCastException if the last log entry is not an Exception.
                val lastErr = polledRefresh.errorLog.last() as java.lang.Exception
                intent.putExtra("error", lastErr.localizedMessage)
            }
        }
        intent.putExtra("receivedNewReading", polledRefresh.receivedNewReading)
        intent.putExtra("unitIdentifier", polledRefresh.unit.identifier)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        Log.d("PolledRefresh", "Polled refresh complete for " + polledRefresh.unit.alias)
        // Removed after broadcasting, so from here on hasPendingRefresh for this unit returns
        // false until a new session starts.
        removeSession(polledRefresh)
    }

    /**
     * Task scheduled by onPolledStart. It runs on the timer thread and sends the
     * managed-refresh-started broadcast with the unit identifier.
     */
    class SendManagedRefreshBroadcastTask(var _context: Context, var _unit: Unit) :
        TimerTask(), Runnable {
        @Override
        override fun run() {
            val intentFilter = _context.getString(R.string.kManagedRefreshStartedBroadcast)
            val intent = Intent(intentFilter)
            intent.putExtra("unitIdentifier", _unit.identifier)
            LocalBroadcastManager.getInstance(_context).sendBroadcast(intent)
        }
    }
}
