package net.renraren.wagnetmobile.utilities

import android.content.Context
import android.util.Log

import com.torvotor.valley365.connectors.ValleyAPI.Downloader
import com.torvotor.valley365.connectors.ValleyAPI.TrackerPollingAPI
import com.torvotor.valley365.connectors.ValleyAPI.TrackerPollingAPIBuilder
import com.torvotor.valley365.connectors.ValleyAPI.Valley365API
import com.torvotor.valley365.connectors.ValleyAPI.Valley365APIBuilder

import java.net.SocketTimeoutException
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import org.json.JSONObject

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.TrackerSP
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

/**
 * Runs a polled refresh for a specified unit
 *
 * PolledRefresh starts a series of timers to refresh updates to the specified unit. Depending on
 * the unit type, the type of timer changes
 *
 * Non-SP Unit Behavior
 * Two sets of timers - "required" and "optional" - are set. The three required timers begin at 5 seconds after
 * polledRefresh.start() is called and continue every 10 seconds. The optional timers start
 * 30 seconds after polledRefresh.start() is called and also run every 10 seconds.
 *
 * When a new reading is received from the valley365 API, the optional timers are cancelled.
 *
 * Once all remaining timers have run, polledRefreshListener.onRefreshComplete is called.
 *
 * SP Unit Behavior
 * One timer - "trackerRefreshTask" - is started that runs after three minutes.
 * The onPolledResponse callback is triggered for each response and onRefreshComplete once all
 * requests have finished.
 *
 *
 */


class PolledRefresh
{
    lateinit var polledRefreshListener : PolledRefreshListener
    var requiredTimers = ArrayList<PolledRefreshTask>()
    var optionalTimers = ArrayList<PolledRefreshTask>()
    var errorLog = ArrayList<Exception>()
    // Runs every task of one start(); clear() cancels it and its thread.
    var timer = Timer()
    val initialTimerDelay = 5000L
    val requiredTimerDuration = 10000L
    val optionalTimerDuration = 10000L

    val id : Int
    var receivedNewReading = false

    val unit : Unit
    var context : Context

    constructor(context: Context, unit: Unit)
    {
        this.context = context
        this.unit = unit

        this.id = unit.identifier
    }

    fun start()
    {
        // Cancels any tasks left over from an earlier run of this refresh.
        clear()
        timer = Timer()

        // Reset on every start so hasTimeoutException only reports errors from this refresh.
        errorLog = ArrayList()

        this.receivedNewReading = false
        // Cleared so a reading flagged during an earlier refresh does not cancel this run's
        // optional timers on the first response.
        this.unit.hasNewReading = false


        val app = context.applicationContext as RenraRenApplication

        when (this.unit.unitType)
        {
        /**
         * TRACKER_SP_UNITS all set a timer to trigger retrieval of a series of XML configs.
         *
         */
            RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE  ->
            {
                TrackerPollingAPIBuilder.createTrackerPollingAPI(app)

                this.requiredTimers = ArrayList()

                val trackerRefreshTask = PolledTrackerRefreshTask()

                // One task, fired once after 180000 ms (3 minutes). Its requests report completion
                // themselves rather than through updateTimers().
                timer.schedule(trackerRefreshTask, 180000)

                this.requiredTimers.add(trackerRefreshTask)

                this.optionalTimers = ArrayList()
            }

        /**
         * Standard units set a series of required and optional timers to retrieve last reading
         * from Valley365 API.
         * Optional timers are cancelled if a new reading is received from the Valley365 API, cutting
         * the duration of the polling request.
         *
         */
            else  ->
            {
                Valley365APIBuilder.createValley365API(app)

                // set three required timers, 10 seconds apart, that start 5 seconds from the start() command.
                this.requiredTimers = ArrayList()
                for (d in 0..2)
                {
                    val requiredTask = PolledRefreshTask()
                    // Delays are d × 10000 + 5000 ms, so the required tasks fire at 5 s, 15 s and
                    // 25 s.
                    timer.schedule(requiredTask, d * requiredTimerDuration + initialTimerDelay)
                    this.requiredTimers.add(requiredTask)
                }

                // set optional timers, 10 seconds apart, to start after the required timers.
                this.optionalTimers = ArrayList()
                for (d in 3..12)
                {
                    val optionalTask = PolledRefreshTask()
                    // Optional tasks fire at d × 10000 ms for d = 3..12, so at 30 s, 40 s, … 120
                    // s: ten tasks after the last required one at 25 s.
                    timer.schedule(optionalTask, d * optionalTimerDuration)
                    this.optionalTimers.add(optionalTask)
                }
            }


        }

        // polledRefreshListener is lateinit and must be assigned before start(), or this throws
        // UninitializedPropertyAccessException.
        this.polledRefreshListener.onPolledStart(this)
    }

    // Returns false when both lists are empty, including after clear() or after completion.
    fun hasPendingRefresh(): Boolean
    {
        var hasTimers = false

        /**
         * Determine if any timer has not yet run.
         */
        for (requiredTask in this.requiredTimers)
        {
            if(!requiredTask.hasRun)
            {
                hasTimers = true
            }
        }

        for (optionalTask in this.optionalTimers)
        {
            if(!optionalTask.hasRun)
            {
                hasTimers = true
            }
        }

        return hasTimers
    }

    /**
     * Clear the polledRefresh
     */
    fun clear()
    {
        // Cancels tasks not yet fired and drops the references. Responses still in flight from
        // dropped tasks are ignored, and hasPendingRefresh() returns false afterwards.
        for (requiredTask in this.requiredTimers)
        {
            requiredTask.cancel()
        }
        for (optionalTask in this.optionalTimers)
        {
            optionalTask.cancel()
        }
        this.requiredTimers = ArrayList()
        this.optionalTimers = ArrayList()
        timer.cancel()
    }

    fun updateTimers()
    {
        /**
         * Determine if all timers are marked as having run. If so, cleanup the refresh loop
         */
        var hasRequiredTimers = false

        for (requiredTask in this.requiredTimers)
        {
            if(!requiredTask.hasRun)
            {
                hasRequiredTimers = true
            }
        }

        // With no required task left pending, the list is emptied so later calls see none.
        if (!hasRequiredTimers)
        {
            this.requiredTimers = ArrayList()
        }

        /**
         * Determine if any of the polled refreshes have returned a new reading. If they have,
         * cancel all pending optional updates.
         */
        if(this.unit.hasNewReading)
        {
            // Stays true for the rest of this refresh. Only start() resets it.
            this.receivedNewReading = true
            for (optionalTask in this.optionalTimers)
            {
                // A cancelled TimerTask never runs, so its hasRun stays false. The list is
                // replaced below so those tasks are no longer counted as pending.
                optionalTask.cancel()
            }
            this.optionalTimers = ArrayList()
        }

        /**
         * Determine if all optional refreshes have run.
         * If they have all run, complete the refresh process.
         */
        var hasOptionalTimers = false

        for (optionalTask in this.optionalTimers)
        {
            if(!optionalTask.hasRun)
            {
                hasOptionalTimers = true
            }
        }

        // Completion needs every required task and every remaining optional task to have run. An
        // empty list counts as done.
        if ((!hasRequiredTimers) && (!hasOptionalTimers))
        {
            this.unit.checkForNewReading = false
            this.polledRefreshListener.onRefreshComplete(this)
        }
    }

    // True if any error logged since the last start() was a SocketTimeoutException.
    fun hasTimeoutException(): Boolean
    {
        val logCount = errorLog.size
        var timeOut = false
        if (logCount > 0)
        {
            for (ex in errorLog)
            {
                if (ex is SocketTimeoutException)
                {
                    timeOut = true
                }
            }
        }
        return timeOut
    }

    /**
     * An inner class used for the required and optional Timer tasks.
     * This requests the unit's last reading from the Valley365 API
     *
     */
    open inner class PolledRefreshTask : TimerTask(), Runnable
    {
        var hasRun: Boolean = false

        // Resolved on first run, after start() has called Valley365APIBuilder.createValley365API.
        private val valley365API: Valley365API by lazy{ Valley365APIBuilder.getValley365API() }

        override fun run()
        {
            val thisThread = Thread.currentThread()
            // MAX_PRIORITY − 1 gives priority 9 on the Timer's thread.
            thisThread.priority = Thread.MAX_PRIORITY - 1

            unit.requests.add(RenraRenApplication.requestType.FAST_READING_REQUEST)


            val getNewReadingUrl = unit.getNewAPILastReadingString()
            Log.d("PolledRefresh","Refresh request started for ${unit.alias}")
            val downloader = Downloader(
                        apiCall = {valley365API.sendValley365Request(getNewReadingUrl)},
                        onSuccess =
                        {
                            xmlString ->

                                val responseObject = JSONObject(xmlString)

                                unit.assignJSONParametersFromRequest(responseObject, RenraRenApplication.requestType.NEW_API_LAST_READING_REQUEST)

                                polledRefreshListener.onPolledResponse(this@PolledRefresh)

                                hasRun = true
                                if (this@PolledRefreshTask in requiredTimers || this@PolledRefreshTask in optionalTimers)
                                {
                                    updateTimers()
                                }
                        },
                        onFailure =
                        {
                            error ->
                                handleError(error)

                                hasRun = true
                                if (this@PolledRefreshTask in requiredTimers || this@PolledRefreshTask in optionalTimers)
                                {
                                    updateTimers()
                                }
                        }
                        )
            // With default handling off, failures reach only onFailure, which logs them and
            // still advances the timers.
            downloader.defaultErrorHandling = false
            downloader.download(context)

            // hasRun is set in the callbacks, so it marks the request as answered rather than
            // issued.
        }

        fun handleError(ex: Exception)
        {
            errorLog.add(ex)
        }
    }

    /**
     * An inner class used for tracker units that polls the server for updates to SP vars, histories,
     * commands, schedules, etc.
     *
     * The onPolledResponse callback is triggered for each completed request and the onRefreshComplete
     * callback is triggered once all requests have finished.
     *
     */
    inner class PolledTrackerRefreshTask : PolledRefreshTask(), Runnable
    {
        private val trackerPollingAPI: TrackerPollingAPI by lazy{ TrackerPollingAPIBuilder.getTrackerPollingAPI() }

        override fun run()
        {
            val thisThread = Thread.currentThread()
            thisThread.priority = Thread.MAX_PRIORITY - 1

            val requestStringList = ArrayList<String>()
            val requestList = ArrayList<RenraRenApplication.requestType>()

            // This task is only scheduled for TRACKER_SP_UNIT_TYPE units. Any other Unit here
            // throws ClassCastException.
            val trackerUnit = unit as TrackerSP

            /**
             * Retrieve the unit's main config XML
             */
            requestStringList.add(context.getString(R.string.trackerMainConfigURL) + trackerUnit.getRequestMainConfigString())
            requestList.add(RenraRenApplication.requestType.MAIN_CONFIG_REQUEST)
            trackerUnit.requests.add(RenraRenApplication.requestType.MAIN_CONFIG_REQUEST)

            /**
             * Send a fast reading XML request
             */

            requestStringList.add(context.getString(R.string.trackerFastReadingURL) + trackerUnit.getRequestFastReadingString())
            requestList.add(RenraRenApplication.requestType.FAST_READING_REQUEST)
            trackerUnit.requests.add(RenraRenApplication.requestType.FAST_READING_REQUEST)

            // Added to the unit's requests only. No URL is added, so requestList and
            // requestStringList stay the same length.
            trackerUnit.requests.add(RenraRenApplication.requestType.LONG_READING_REQUEST)

            /**
             * Generate the XML string requesting the latest five remote commands.
             */
            requestStringList.add(context.getString(R.string.trackerFiveCmdsURL) + trackerUnit.getRequestLast5CommandsString())
            requestList.add(RenraRenApplication.requestType.FIVE_CMDS_REQUEST)
            trackerUnit.requests.add(RenraRenApplication.requestType.FIVE_CMDS_REQUEST)

            /**
             * Generate the XML request for the timed commands
             */
            requestStringList.add(context.getString(R.string.trackerTimedCmdsURL) + trackerUnit.getRequestTimedCommandsString())
            requestList.add(RenraRenApplication.requestType.TIMED_CMDS_REQUEST)
            trackerUnit.requests.add(RenraRenApplication.requestType.TIMED_CMDS_REQUEST)

            /**
             * Generate the XML request for the unit's notes
             */
            requestStringList.add(context.getString(R.string.trackerNotesURL) + trackerUnit.getRequestNotesString())
            requestList.add(RenraRenApplication.requestType.NOTES_REQUEST)
            trackerUnit.requests.add(RenraRenApplication.requestType.NOTES_REQUEST)

            /**
             * Generate the XML request for the active speed table
             */
            requestStringList.add(context.getString(R.string.trackerSpeedTableURL) + trackerUnit.getRequestActiveSpeedTableString(RenraRenApplication.directionStatus.DIRECTION_UNKNOWN))
            requestList.add(RenraRenApplication.requestType.CURRENT_SPEED_TABLE_REQUEST)
            trackerUnit.requests.add(RenraRenApplication.requestType.CURRENT_SPEED_TABLE_REQUEST)

            // Shared by all six callbacks and incremented on both success and error.
            // onRefreshComplete fires when the sixth response or error arrives.
            var requestCount = 0
            for ((requestNumber, requestString) in requestStringList.withIndex())
            {
                // requestList and requestStringList are filled in step, so the same index gives
                // the matching request type.
                val requestType = requestList[requestNumber]

                val downloader = Downloader(
                        apiCall = {trackerPollingAPI.sendTrackerPollingRequest(requestString)},
                        onSuccess =
                        {
                            xmlString ->
                                trackerUnit.assignParametersFromXML(xmlString, requestType)

                                polledRefreshListener.onPolledResponse(this@PolledRefresh)

                                requestCount++

                                if (requestCount >= requestStringList.size && this@PolledTrackerRefreshTask in requiredTimers)
                                {
                                    unit.checkForNewReading = false
                                    polledRefreshListener.onRefreshComplete(this@PolledRefresh)
                                }

                        },
                        onFailure =
                        {
                            error ->
                                handleError(error)

                                requestCount++

                                if (requestCount >= requestStringList.size && this@PolledTrackerRefreshTask in requiredTimers)
                                {
                                    unit.checkForNewReading = false
                                    polledRefreshListener.onRefreshComplete(this@PolledRefresh)
                                }
                        }
                        )
                downloader.defaultErrorHandling = false
                downloader.download(context)

                // Set once the first request is issued, not when the responses arrive.
                hasRun = true
            }
        }
    }
}
