/*
 * Shows a date picker that opens on today and allows dates from the end of 1919 up to now. The
 * fragment is its own OnDateSetListener, so confirming a date calls onDateSet, which passes the
 * date to dateSetListener with a one-based month. If no listener is set, the chosen date is only
 * logged.
 */
package com.quametia.store.time_picker

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import java.util.Calendar
import java.util.Date

class DatePickerDialogFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

    companion object {
        val TAG = DatePickerDialogFragment::class.java.simpleName
    }

    var dateSetListener: OnDateListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val cal = Calendar.getInstance()
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)
        val day = cal.get(Calendar.DAY_OF_MONTH)

        return DatePickerDialog(requireContext(), this, year, month, day).apply {
            datePicker.maxDate = getMaxValidDateTime()
            datePicker.minDate = getMinValidDateTime()
        }
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // This logs the raw zero-based month.
        Log.d("DatePickerDialog", "Birthday: $year-$month-$dayOfMonth")
        // DatePicker months are zero-based
        val entryMonth = month + 1
        // For example, picking March gives month 2, so the listener receives 3.
        dateSetListener?.onDateSet(year, entryMonth, dayOfMonth)
    }

    private fun getMaxValidDateTime(): Long {
        // The current moment in epoch milliseconds, which disables future dates.
        return Date().time
    }

    private fun getMinValidDateTime(): Long {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, 1920)
        calendar.set(Calendar.MONTH, Calendar.JANUARY)
        // A lenient Calendar rolls day 0 back to the last day of the previous month, so the bound
        // is 31 December 1919 at the current time of day.
        calendar.set(Calendar.DAY_OF_MONTH, 0)
        return calendar.time.time
    }

    interface OnDateListener {
        fun onDateSet(year: Int, month: Int, day: Int)
    }
}
